/*
 * Copies a SearchDocument for display: it keeps the id and turns each returned field into a list
 * of string values in the field's own order, with field names kept sorted.
 */
package com.bradato.security.model.definition;

import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchField;
import com.bradato.sdk.search.SearchFieldValue;
import com.bradato.security.model.JsonApiObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A search result as the debugging endpoints show it: its id and the values of its returned fields.
 */
public class Document extends JsonApiObject {

    /**
     * A TreeMap keeps the field names in sorted order; the getter hands out this map itself, not a
     * copy.
     */
    private final Map<String, List<String>> fields = new TreeMap<String, List<String>>();

    public Document(SearchDocument doc) {
        setId(doc.getId());
        for (String name : doc.getFieldNames()) {
            List<String> values = new ArrayList<String>();
            SearchField field = doc.getField(name);
            // Each value is converted with stringValue, so typed values appear in their string
            // form.
            for (SearchFieldValue value : field) {
                values.add(value.stringValue());
            }
            fields.put(name, values);
        }
    }

    public Map<String, List<String>> getFields() {
        return fields;
    }
}
