// Stand-in for the platform (not the real implementation): walks and rewrites a query tree.
package com.bradato.util.query;

import com.bradato.sdk.search.query.Query;

/**
 * Walks a query tree depth first. Subclasses override {@link #rewriteChildren} to inspect nodes;
 * by default each child is handed to the handler, which walks further down.
 */
public abstract class QueryTraverser {

    private final QueryHandler handler = this::rewrite;

    /** Rewrites the tree under this query and returns the query to use in its place. */
    public Query rewrite(Query query) {
        return query == null ? null : rewriteChildren(query, handler);
    }

    /**
     * Hands the children of the query to the handler (which walks further down) and returns the query.
     */
    public Query rewriteChildren(Query query, QueryHandler defaultHandler) {
        for (Query child : query.getChildren()) {
            defaultHandler.handleQuery(child);
        }
        return query;
    }
}
