// Stand-in for the platform (not the real implementation): a comparison of two expressions.
package com.bradato.sdk.search.fields;

/**
 * Compares two expressions with an {@link Operator}.
 */
public class Compare extends FieldExpression {

    /** A comparison operator. */
    public enum Operator { EQ }

    private final Operator operator;
    private final FieldExpression firstArgument;
    private final FieldExpression secondArgument;

    public Compare(Operator operator, FieldExpression firstArgument, FieldExpression secondArgument) {
        this.operator = operator;
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
    }

    public Operator getOperator() {
        return operator;
    }

    public FieldExpression getFirstArgument() {
        return firstArgument;
    }

    public FieldExpression getSecondArgument() {
        return secondArgument;
    }

    @Override
    public String toString() {
        return firstArgument + " " + operator + " " + secondArgument;
    }
}
