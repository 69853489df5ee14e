// Stand-in for the platform (not the real implementation): a named set of field definitions.
package com.bradato.sdk.schema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named index schema: its {@link SchemaField}s by name.
 */
public class Schema {

    private final String name;
    private final Map<String, SchemaField> fields = new LinkedHashMap<>();

    public Schema(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Adds a field, replacing any field of the same name. */
    public void addField(SchemaField field) {
        fields.put(field.getName(), field);
    }

    /** The named field, or null when the schema has none. */
    public SchemaField getField(String name) {
        return fields.get(name);
    }

    public List<SchemaField> getFields() {
        return new ArrayList<>(fields.values());
    }

    @Override
    public String toString() {
        return "Schema[" + name + ", " + fields.keySet() + "]";
    }
}
