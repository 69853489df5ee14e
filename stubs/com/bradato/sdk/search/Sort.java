// Stand-in for the platform (not the real implementation): one sort key of a query request.
package com.bradato.sdk.search;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.StoredField;

/**
 * Sorts results by a field expression in a {@link SortOrder}.
 */
public class Sort {

    /** The direction of a sort. */
    public enum SortOrder { ASCENDING, DESCENDING }

    private final FieldExpression expression;
    private final SortOrder order;

    /** Sorts by the values of a stored field. */
    public Sort(String field, SortOrder order) {
        this(new StoredField(field), order);
    }

    public Sort(FieldExpression expression, SortOrder order) {
        this.expression = expression;
        this.order = order;
    }

    public FieldExpression getExpression() {
        return expression;
    }

    public SortOrder getOrder() {
        return order;
    }

    @Override
    public String toString() {
        return expression + " " + order;
    }
}
