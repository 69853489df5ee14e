// Stand-in for the platform (not the real implementation): handles one node of a query tree.
package com.bradato.util.query;

import com.bradato.sdk.search.query.Query;

/**
 * Handles a query node during a traversal and returns the node to put in its place.
 */
public interface QueryHandler {

    Query handleQuery(Query query);
}
