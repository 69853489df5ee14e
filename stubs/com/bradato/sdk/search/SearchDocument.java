// Stand-in for the platform (not the real implementation): one document of a search response.
package com.bradato.sdk.search;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A document returned by a search: its id, zone and returned fields.
 */
public class SearchDocument {

    private final String id;
    private final String zone;
    private final Map<String, SearchField> fields = new LinkedHashMap<>();

    public SearchDocument(String id, String zone) {
        this.id = id;
        this.zone = zone;
    }

    public String getId() {
        return id;
    }

    public String getZone() {
        return zone;
    }

    public void addField(SearchField field) {
        fields.put(field.getName(), field);
    }

    /** The named field, or null when it was not returned. */
    public SearchField getField(String name) {
        return fields.get(name);
    }

    /** The first value of the named field, or null. */
    public SearchFieldValue getFirstValue(String name) {
        SearchField field = fields.get(name);
        return field == null ? null : field.getFirstValue();
    }

    /** The names of the returned fields. */
    public List<String> getFieldNames() {
        return new ArrayList<>(fields.keySet());
    }

    @Override
    public String toString() {
        return "SearchDocument[" + id + ", zone=" + zone + ", " + fields.values() + "]";
    }
}
