// Stand-in for the platform (not the real implementation): documents matching any of its queries.
package com.bradato.sdk.search.query;

/**
 * Matches the documents that match at least one of its queries.
 */
public class BooleanOrQuery extends CompoundQuery {

    public BooleanOrQuery(Query... queries) {
        super(queries);
    }

    @Override
    public String toString() {
        return "or" + getChildren() + parametersString();
    }
}
