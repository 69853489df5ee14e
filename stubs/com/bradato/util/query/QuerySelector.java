// Stand-in for the platform (not the real implementation): picks nodes of a query tree.
package com.bradato.util.query;

import com.bradato.sdk.search.query.Query;

/**
 * Decides which nodes of a query tree {@link Query#getFirstNode} looks for.
 */
public interface QuerySelector {

    boolean accept(Query query);
}
