// Stand-in for the platform (not the real implementation): the first of several expressions that has a value.
package com.bradato.sdk.search.fields;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The value of the first argument that has one.
 */
public class Coalesce extends FieldExpression {

    private final List<FieldExpression> arguments;

    public Coalesce(FieldExpression... arguments) {
        this.arguments = Collections.unmodifiableList(Arrays.asList(arguments));
    }

    public List<FieldExpression> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "coalesce" + arguments;
    }
}
