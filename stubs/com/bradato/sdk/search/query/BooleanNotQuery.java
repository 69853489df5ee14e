// Stand-in for the platform (not the real implementation): documents not matching a query.
package com.bradato.sdk.search.query;

import java.util.Collections;
import java.util.List;

/**
 * Matches the searched documents that do not match its query.
 */
public class BooleanNotQuery extends Query {

    private final Query query;

    public BooleanNotQuery(Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    @Override
    public List<Query> getChildren() {
        return Collections.singletonList(query);
    }

    @Override
    public String toString() {
        return "not(" + query + ")" + parametersString();
    }
}
