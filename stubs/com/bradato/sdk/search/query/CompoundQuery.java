// Stand-in for the platform (not the real implementation): base of the queries made of a list of queries.
package com.bradato.sdk.search.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A query made of a list of queries, which {@link BooleanAndQuery} and {@link BooleanOrQuery} combine.
 */
public abstract class CompoundQuery extends Query {

    private final List<Query> queries = new ArrayList<>();

    protected CompoundQuery(Query... queries) {
        this.queries.addAll(Arrays.asList(queries));
    }

    public void add(Query query) {
        queries.add(query);
    }

    @Override
    public List<Query> getChildren() {
        return Collections.unmodifiableList(queries);
    }
}
