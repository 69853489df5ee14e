// Stand-in for the platform (not the real implementation): an expression evaluated on one side of a join.
package com.bradato.sdk.search.fields;

/**
 * An expression evaluated on the documents of a named join clause (".root" for the root query).
 */
public class ClauseContext extends FieldExpression {

    private final String clauseName;
    private final FieldExpression expression;

    public ClauseContext(String clauseName, FieldExpression expression) {
        this.clauseName = clauseName;
        this.expression = expression;
    }

    public String getClauseName() {
        return clauseName;
    }

    public FieldExpression getExpression() {
        return expression;
    }

    @Override
    public String toString() {
        return clauseName + "." + expression;
    }
}
