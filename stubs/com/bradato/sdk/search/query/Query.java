// Stand-in for the platform (not the real implementation): base of the query tree.
package com.bradato.sdk.search.query;

import com.bradato.util.query.QuerySelector;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a query tree. Every node can carry named parameters (markers for later stages)
 * and lists its child queries.
 */
public abstract class Query {

    private final Map<String, String> parameters = new LinkedHashMap<>();

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    /** The parameter's value, or null when not set. */
    public String getParameter(String name) {
        return parameters.get(name);
    }

    /** The direct child queries of this node, in order; empty for a leaf. */
    public List<Query> getChildren() {
        return Collections.emptyList();
    }

    /**
     * The first node, depth first from this one, that the selector accepts, or null.
     */
    public Query getFirstNode(QuerySelector selector) {
        if (selector.accept(this)) {
            return this;
        }
        for (Query child : getChildren()) {
            Query found = child.getFirstNode(selector);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The parameters as a suffix for toString, empty when there are none. */
    protected String parametersString() {
        return parameters.isEmpty() ? "" : parameters.toString();
    }
}
