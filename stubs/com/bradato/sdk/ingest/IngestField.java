// Stand-in for the platform (not the real implementation): a named, multi-valued field of an ingest document.
package com.bradato.sdk.ingest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A named field of an {@link IngestDocument} holding zero or more values.
 */
public class IngestField implements Iterable<IngestFieldValue> {

    private final String name;
    private final List<IngestFieldValue> values = new ArrayList<>();

    public IngestField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Adds a value (a plain object or an {@link IngestFieldValue}). */
    public void addValue(Object value) {
        values.add(IngestFieldValue.valueOf(value));
    }

    /** The first value, or null when the field has none. */
    public IngestFieldValue getFirstValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    public int size() {
        return values.size();
    }

    public List<IngestFieldValue> getValues() {
        return Collections.unmodifiableList(values);
    }

    @Override
    public Iterator<IngestFieldValue> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return name + "=" + values;
    }
}
