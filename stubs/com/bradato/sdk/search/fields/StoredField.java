// Stand-in for the platform (not the real implementation): the values of a stored field.
package com.bradato.sdk.search.fields;

/**
 * The values a document holds in the named field.
 */
public class StoredField extends FieldExpression {

    private final String fieldName;

    public StoredField(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    @Override
    public String toString() {
        return fieldName;
    }
}
