// Stand-in for the platform (not the real implementation): picks query nodes by a parameter value.
package com.bradato.util.query;

import com.bradato.sdk.search.query.Query;

/**
 * Accepts the query nodes whose named parameter has the given value.
 */
public class QueryParameterSelector implements QuerySelector {

    private final String name;
    private final String value;

    public QueryParameterSelector(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean accept(Query query) {
        return value != null && value.equals(query.getParameter(name));
    }
}
