// Stand-in for the platform (not the real implementation): walks and rewrites a query tree.
package com.bradato.util.query;

import com.bradato.sdk.search.query.Query;

/**
 * Walks a query tree depth first. Subclasses override {@link #rewriteChildren} to inspect or
 * replace nodes; by default each child is handed to the handler and replaced by what it returns.
 */
public abstract class QueryTraverser {

    private final QueryHandler handler = this::rewrite;

    /** Rewrites the tree under this query and returns the query to use in its place. */
    public Query rewrite(Query query) {
        return query == null ? null : rewriteChildren(query, handler);
    }

    /**
     * Rewrites the children of the query with the handler (which walks further down) and
     * returns the query.
     */
    public Query rewriteChildren(Query query, QueryHandler defaultHandler) {
        for (Query child : query.getChildren()) {
            Query replacement = defaultHandler.handleQuery(child);
            if (replacement != child) {
                query.replaceChild(child, replacement);
            }
        }
        return query;
    }
}
