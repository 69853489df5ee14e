/*
 * Writes a JsonApiObject by reading its bean properties through java.beans introspection and
 * writing each one as a snake_case field. At the top level the object is wrapped in an outer
 * object keyed by its hyphenated class name. Properties that are other JsonApiObjects are written
 * as their id, JsonApiLists as arrays of ids, and source_column and plain values in full. The
 * single-argument serialize drives the generator-based one with a fresh UTF-8 generator and
 * returns the text.
 */
package com.bradato.security.spring;

import com.bradato.security.model.JsonApiList;
import com.bradato.security.model.JsonApiObject;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.MappingJsonFactory;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.google.common.base.CaseFormat;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;

public class JsonApiObjectSerializer extends JsonSerializer<JsonApiObject> {

    /**
     * MappingJsonFactory gives the generator a codec, which the writeObjectField calls below need;
     * the provider may be null because the other method never reads it.
     */
    public String serialize(JsonApiObject value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonGenerator jsonGenerator = new MappingJsonFactory().createJsonGenerator(out, JsonEncoding.UTF8);
        serialize(value, jsonGenerator, null);
        // The generator buffers output, so without this flush the stream could be empty or cut
        // short when it is read.
        jsonGenerator.flush();
        return out.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void serialize(JsonApiObject value, com.fasterxml.jackson.core.JsonGenerator jgen, com.fasterxml.jackson.databind.SerializerProvider provider) throws IOException,
            JsonGenerationException {
        // The output context has no parent only when nothing has been opened yet, so the wrapper
        // is written only when this object is the top-level value, not when it is nested in
        // another object or array.
        boolean root = jgen.getOutputContext().getParent() == null;
        if (root) {
            jgen.writeStartObject();
            String className = value.getClass().getSimpleName();
            // For example a class named UserGroup is wrapped under the key user-group.
            className = CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_HYPHEN, className);
            jgen.writeFieldName(className);
        }
        jgen.writeStartObject();
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(value.getClass()).getPropertyDescriptors()) {
                try {
                    // Skips write-only properties, the getClass property and getters annotated
                    // with JsonIgnore; annotations on fields or setters are not checked.
                    if (pd.getReadMethod() != null && !"class".equals(pd.getName()) && !pd.getReadMethod().isAnnotationPresent(JsonIgnore.class)) {
                        // For example the property sourceColumn becomes source_column, the name
                        // the next check compares against.
                        String name = CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, pd.getName());
                        Object val = pd.getReadMethod().invoke(value);

                        // source_column is always written as the full value
                        if (name.equals("source_column")) {
                            jgen.writeObjectField(name, val);
                        } else {
                            if (val instanceof JsonApiObject) {
                                // A null property is not an instance of either type, so it falls
                                // through to the last branch and is written as null.
                                jgen.writeObjectField(name, ((JsonApiObject) val).getId());
                            } else if (val instanceof JsonApiList) {
                                jgen.writeArrayFieldStart(name);
                                // The cast is checked element by element, so every element of the
                                // list must be a JsonApiObject.
                                for (JsonApiObject o : (JsonApiList<JsonApiObject>) val) {
                                    jgen.writeString(o.getId());
                                }
                                jgen.writeEndArray();
                            } else {
                                jgen.writeObjectField(name, val);
                            }
                        }
                    }
                } catch (InvocationTargetException | IllegalAccessException e1) {
                    // A getter that throws or cannot be accessed leaves just that property out,
                    // and the remaining properties are still written.
                    e1.printStackTrace();
                }
            }
        } catch (IntrospectionException e) {
            // If introspection fails, the object is still closed below and comes out as {}.
            e.printStackTrace();
        }
        jgen.writeEndObject();
        if (root) {
            // Closes the wrapper opened at the top so the braces balance.
            jgen.writeEndObject();
        }
    }

}
