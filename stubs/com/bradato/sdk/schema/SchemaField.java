// Stand-in for the platform (not the real implementation): a field definition of an index schema.
package com.bradato.sdk.schema;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How the index treats one field: its type, whether it is stored, sortable, multi-valued,
 * tokenized or lower-cased, and free-form properties (e.g. "store.hidden").
 */
public class SchemaField {

    /** The value type of a field. */
    public enum Type { STRING, TEXT }

    /** Whether values are lower-cased. */
    public enum LowerCaseMode { YES, NO }

    /** Whether values are split into words. */
    public enum TokenizeMode { YES, NO }

    private final String name;
    private final Type type;
    private String displayName;
    private boolean stored = true;
    private boolean sort;
    private boolean multiValue;
    private boolean realTime;
    private LowerCaseMode lowerCaseMode = LowerCaseMode.NO;
    private TokenizeMode tokenizeMode;
    private final Map<String, String> properties = new LinkedHashMap<>();

    public SchemaField(String name, Type type) {
        this.name = name;
        this.type = type;
        this.tokenizeMode = type == Type.TEXT ? TokenizeMode.YES : TokenizeMode.NO;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isStored() {
        return stored;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    public void setSort(boolean sort) {
        this.sort = sort;
    }

    public void setMultiValue(boolean multiValue) {
        this.multiValue = multiValue;
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    public void setLowerCaseMode(LowerCaseMode lowerCaseMode) {
        this.lowerCaseMode = lowerCaseMode;
    }

    public TokenizeMode getTokenizeMode() {
        return tokenizeMode;
    }

    public void setTokenizeMode(TokenizeMode tokenizeMode) {
        this.tokenizeMode = tokenizeMode;
    }

    public void addProperty(String key, String value) {
        properties.put(key, value);
    }

    /** The property's value, or null when not set. */
    public String getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public String toString() {
        return "SchemaField[" + name + ", " + type + ", " + properties + "]";
    }
}
