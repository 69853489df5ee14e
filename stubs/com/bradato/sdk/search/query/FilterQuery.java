// Stand-in for the platform (not the real implementation): a query restricted by a filter.
package com.bradato.sdk.search.query;

import java.util.Arrays;
import java.util.List;

/**
 * Matches the documents that match both its query and its filter.
 */
public class FilterQuery extends Query {

    private final Query query;
    private final Query filter;

    public FilterQuery(Query query, Query filter) {
        this.query = query;
        this.filter = filter;
    }

    public Query getQuery() {
        return query;
    }

    public Query getFilter() {
        return filter;
    }

    @Override
    public List<Query> getChildren() {
        return Arrays.asList(query, filter);
    }

    @Override
    public String toString() {
        return "filter(" + query + ", " + filter + ")" + parametersString();
    }
}
