// Stand-in for the platform (not the real implementation): a query joined with other documents on field values.
package com.bradato.sdk.search.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Matches the documents of its root query that satisfy every {@link JoinClause}.
 */
public class JoinQuery extends Query {

    private final Query query;
    private final List<JoinClause> clauses = new ArrayList<>();

    public JoinQuery(Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    public void add(JoinClause clause) {
        clauses.add(clause);
    }

    public List<JoinClause> getClauses() {
        return Collections.unmodifiableList(clauses);
    }

    /** The root query followed by the query of each clause. */
    @Override
    public List<Query> getChildren() {
        List<Query> children = new ArrayList<>();
        children.add(query);
        for (JoinClause clause : clauses) {
            children.add(clause.getQuery());
        }
        return children;
    }

    @Override
    public String toString() {
        return "join(" + query + ", " + clauses + ")" + parametersString();
    }
}
