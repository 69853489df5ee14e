// Stand-in for the platform (not the real implementation): a returned field of a search result.
package com.bradato.sdk.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A named field of a {@link SearchDocument} with its values.
 */
public class SearchField implements Iterable<SearchFieldValue> {

    private final String name;
    private final List<SearchFieldValue> values = new ArrayList<>();

    public SearchField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addValue(Object value) {
        values.add(value instanceof SearchFieldValue ? (SearchFieldValue) value : new SearchFieldValue(value));
    }

    public int size() {
        return values.size();
    }

    /** The first value, or null when there is none. */
    public SearchFieldValue getFirstValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    @Override
    public Iterator<SearchFieldValue> iterator() {
        return Collections.unmodifiableList(values).iterator();
    }

    @Override
    public String toString() {
        return name + "=" + values;
    }
}
