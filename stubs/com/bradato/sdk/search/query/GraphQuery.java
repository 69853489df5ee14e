// Stand-in for the platform (not the real implementation): documents reachable from a query's matches along field values.
package com.bradato.sdk.search.query;

import java.util.Collections;
import java.util.List;

/**
 * Starts from the documents matching its query and repeatedly adds the documents whose
 * {@code toField} holds a value of the {@code fromField} of a document already found.
 */
public class GraphQuery extends Query {

    private final Query query;
    private final String fromField;
    private final String toField;

    public GraphQuery(Query query, String fromField, String toField) {
        this.query = query;
        this.fromField = fromField;
        this.toField = toField;
    }

    public Query getQuery() {
        return query;
    }

    public String getFromField() {
        return fromField;
    }

    public String getToField() {
        return toField;
    }

    @Override
    public List<Query> getChildren() {
        return Collections.singletonList(query);
    }

    @Override
    public String toString() {
        return "graph(" + query + ", " + fromField + " -> " + toField + ")" + parametersString();
    }
}
