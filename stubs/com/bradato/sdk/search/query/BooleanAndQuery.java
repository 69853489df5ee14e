// Stand-in for the platform (not the real implementation): documents matching all of its queries.
package com.bradato.sdk.search.query;

/**
 * Matches the documents that match every one of its queries.
 */
public class BooleanAndQuery extends CompoundQuery {

    public BooleanAndQuery(Query... queries) {
        super(queries);
    }

    @Override
    public String toString() {
        return "and" + getChildren() + parametersString();
    }
}
