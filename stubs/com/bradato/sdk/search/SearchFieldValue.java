// Stand-in for the platform (not the real implementation): one value of a returned field.
package com.bradato.sdk.search;

/**
 * One value of a {@link SearchField}.
 */
public class SearchFieldValue {

    private final Object value;

    public SearchFieldValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /** The value as a string, or null for a null value. */
    public String stringValue() {
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
