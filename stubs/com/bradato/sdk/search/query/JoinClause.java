// Stand-in for the platform (not the real implementation): one clause of a join on field values.
package com.bradato.sdk.search.query;

import com.bradato.sdk.search.fields.ClauseContext;
import com.bradato.sdk.search.fields.Compare;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.StoredField;

/**
 * A clause of a {@link JoinQuery}: the root documents whose {@code fromField} holds a value
 * that the {@code toField} (or, when null, the {@code fromField}) holds on a document matching
 * the clause query.
 */
public class JoinClause {

    /** The name the clause has in its join constraint. */
    public static final String CLAUSE_NAME = "clause";

    private Query query;
    private final JoinMode mode;
    private final String fromField;
    private final String toField;

    public JoinClause(Query query, JoinMode mode, String fromField, String toField) {
        this.query = query;
        this.mode = mode;
        this.fromField = fromField;
        this.toField = toField;
    }

    public Query getQuery() {
        return query;
    }

    void setQuery(Query query) {
        this.query = query;
    }

    public JoinMode getMode() {
        return mode;
    }

    public String getFromField() {
        return fromField;
    }

    /** The clause's field, or the from field when none was given. */
    public String getToField() {
        return toField != null ? toField : fromField;
    }

    /**
     * The equi-join constraint {@code .root fromField = clause toField}.
     */
    public FieldExpression getJoinConstraint() {
        return new Compare(Compare.Operator.EQ,
                new ClauseContext(".root", new StoredField(fromField)),
                new ClauseContext(CLAUSE_NAME, new StoredField(getToField())));
    }

    @Override
    public String toString() {
        return mode + " join(" + query + " on " + getJoinConstraint() + ")";
    }
}
