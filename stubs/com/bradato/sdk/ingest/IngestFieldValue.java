// Stand-in for the platform (not the real implementation): one value of an ingest field.
package com.bradato.sdk.ingest;

import java.util.Objects;

/**
 * One value of an {@link IngestField}.
 */
public final class IngestFieldValue {

    private final Object value;

    private IngestFieldValue(Object value) {
        this.value = value;
    }

    /**
     * Wraps a value; an IngestFieldValue is returned as it is.
     */
    public static IngestFieldValue valueOf(Object value) {
        if (value instanceof IngestFieldValue) {
            return (IngestFieldValue) value;
        }
        return new IngestFieldValue(value);
    }

    public Object getValue() {
        return value;
    }

    /** The value as a string, or null for a null value. */
    public String stringValue() {
        return value == null ? null : value.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IngestFieldValue && Objects.equals(value, ((IngestFieldValue) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
