/*
 * Writes a JsonApiError as {"errors":[{...}]}, with exactly one object inside the errors array.
 * The error is iterated through entrySet as string keys mapped to lists of strings, and each key
 * becomes one field of that inner object.
 */
package com.bradato.security.spring;

import com.bradato.security.model.JsonApiError;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class JsonApiErrorSerializer extends JsonSerializer<JsonApiError> {

    @Override
    public void serialize(JsonApiError value, com.fasterxml.jackson.core.JsonGenerator jgen, com.fasterxml.jackson.databind.SerializerProvider serializers)
            throws IOException,
            JsonProcessingException {
        jgen.writeStartObject();
        jgen.writeFieldName("errors");
        jgen.writeStartArray();
        jgen.writeStartObject();
        // Fields come out in the entry set's iteration order; no key is added or renamed here.
        for (Map.Entry<String, List<String>> entry : value.entrySet()) {
            jgen.writeFieldName(entry.getKey());
            // A one-element list is written as a bare string and any other size as an array, e.g.
            // ["bad id"] gives "bad id", ["a","b"] gives ["a","b"] and an empty list gives [].
            if (entry.getValue().size() == 1) {
                jgen.writeString(entry.getValue().get(0));
            } else {
                jgen.writeStartArray();
                for (String s : entry.getValue()) {
                    jgen.writeString(s);
                }
                jgen.writeEndArray();
            }
        }
        jgen.writeEndObject();
        jgen.writeEndArray();
        jgen.writeEndObject();
    }
}
