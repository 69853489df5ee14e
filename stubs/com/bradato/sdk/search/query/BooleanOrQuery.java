// Stand-in for the platform (not the real implementation): documents matching any of its queries.
package com.bradato.sdk.search.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Matches the documents that match at least one of its queries.
 */
public class BooleanOrQuery extends Query {

    private final List<Query> queries = new ArrayList<>();

    public BooleanOrQuery(Query... queries) {
        this.queries.addAll(Arrays.asList(queries));
    }

    public void add(Query query) {
        queries.add(query);
    }

    @Override
    public List<Query> getChildren() {
        return Collections.unmodifiableList(queries);
    }

    @Override
    public void replaceChild(Query child, Query replacement) {
        for (int i = 0; i < queries.size(); i++) {
            if (queries.get(i) == child) {
                queries.set(i, replacement);
                return;
            }
        }
        super.replaceChild(child, replacement);
    }

    @Override
    public String toString() {
        return "or" + queries + parametersString();
    }
}
