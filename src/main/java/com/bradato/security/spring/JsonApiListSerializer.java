/*
 * Writes a JsonApiList as one object keyed by the plural, dash-separated name of its element type,
 * holding an array of the elements, followed by a meta object. The meta object always holds the
 * total and adds facets and highlighted_words only when they are present and non-empty.
 */
package com.bradato.security.spring;

import com.bradato.security.model.JsonApiList;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class JsonApiListSerializer extends JsonSerializer<JsonApiList> {

    @Override
    public void serialize(JsonApiList value, com.fasterxml.jackson.core.JsonGenerator jgen, com.fasterxml.jackson.databind.SerializerProvider provider) throws IOException,
            JsonGenerationException {
        jgen.writeStartObject();
        String typeName = value.getType().getSimpleName();
        typeName = dasherizeClassName(typeName);
        // The dashed name plus "s" is the key, e.g. element type SecurityRealm becomes
        // security-realm and the key security-realms.
        jgen.writeFieldName(typeName + "s");
        jgen.writeStartArray();
        for (Object o : value) {
            // Each element goes through writeObject, so its own registered serializer decides how
            // it looks.
            jgen.writeObject(o);
        }
        jgen.writeEndArray();
        jgen.writeFieldName("meta");
        jgen.writeStartObject();
        jgen.writeFieldName("total");
        jgen.writeNumber(value.getTotal());
        // Null and empty facets are treated alike and the key is left out, so meta may hold total
        // alone.
        if (value.getFacets() != null && value.getFacets().size() > 0) {
            jgen.writeFieldName("facets");
            jgen.writeObject(value.getFacets());
        }
        if (value.getHighlightedWords() != null && value.getHighlightedWords().size() > 0) {
            jgen.writeFieldName("highlighted_words");
            jgen.writeObject(value.getHighlightedWords());
        }
        jgen.writeEndObject();
        jgen.writeEndObject();
    }

    /**
     * Each capital, '_' or '$' starts a new word: a dash is added unless the output is empty or
     * already ends in a dash, capitals are lowercased and '_' and '$' are dropped. Traced:
     * ACL_Entry gives a, a-c, a-c-l, then '_' adds a-c-l-, and E follows without a second dash,
     * giving a-c-l-entry.
     */
    private String dasherizeClassName(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (Character.isUpperCase(c) || c == '_' || c == '$') {
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '-') {
                    sb.append('-');
                }
                if (Character.isUpperCase(c)) {
                    sb.append(Character.toLowerCase(c));
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
