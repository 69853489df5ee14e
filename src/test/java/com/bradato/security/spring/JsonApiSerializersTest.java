/*
 * Checks the JSON that an ObjectMapper with JsonApiAnnotationIntrospector writes for a principal,
 * a list of principals and an error, and what JsonApiObjectSerializer writes for a document. Each
 * object is wrapped in a key named after its type, properties are snake_case in alphabetical
 * order, and a list is keyed by the plural with a meta total.
 */
package com.bradato.security.spring;

import static org.junit.Assert.assertEquals;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.SecurityError;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchField;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.security.model.JsonApiError;
import com.bradato.security.model.JsonApiList;
import com.bradato.security.model.definition.Document;
import com.bradato.security.model.definition.Principal;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;

import org.junit.Test;

/**
 * The debugging endpoints' JSON output: an object, a list and an error as the controller's converter writes them.
 */
public class JsonApiSerializersTest {

    /**
     * The introspector is what adds the type-name wrapper; a plain ObjectMapper is not set up this
     * way.
     */
    private final ObjectMapper mapper = new ObjectMapper().setAnnotationIntrospector(new JsonApiAnnotationIntrospector());
    /**
     * One USER principal shared by the object and list tests.
     */
    private final Principal bob = new Principal(new BradatoPrincipal("corp", "bob", "Bob", BradatoPrincipal.PrincipalType.USER));

    @Test
    public void principalIsWrappedInItsTypeName() throws Exception {
        assertEquals("{\"principal\":{\"id\":\"corp:bob\",\"principal_id\":\"bob\",\"principal_name\":\"Bob\","
                + "\"principal_type\":\"USER\",\"realm_id\":\"corp\"}}", mapper.writeValueAsString(bob));
    }

    @Test
    public void standaloneSerializeWritesComplexProperties() throws Exception {
        SearchDocument doc = new SearchDocument("d1", "index");
        SearchField title = new SearchField("title");
        title.addValue("report");
        doc.addField(title);
        // The serializer is called on its own, without the mapper above, and still writes the
        // nested fields map.
        assertEquals("{\"document\":{\"fields\":{\"title\":[\"report\"]},\"id\":\"d1\"}}",
                new JsonApiObjectSerializer().serialize(new Document(doc)));
    }

    @Test
    public void listCarriesItsObjectsAndTotal() throws Exception {
        JsonApiList<Principal> list = new JsonApiList<Principal>(Collections.singletonList(bob), Principal.class);
        assertEquals("{\"principals\":[{\"id\":\"corp:bob\",\"principal_id\":\"bob\",\"principal_name\":\"Bob\","
                + "\"principal_type\":\"USER\",\"realm_id\":\"corp\"}],\"meta\":{\"total\":1}}", mapper.writeValueAsString(list));
    }

    @Test
    public void errorListsTitleCodeAndDetail() throws Exception {
        // The detail is the format string filled with "x"; the title is the exception's simple
        // class name and the code is the error's name.
        JsonApiError error = new JsonApiError(new BradatoException(SecurityError.NO_PRINCIPAL_SPECIFIED, "Invalid principal id '%s'", "x"));
        assertEquals("{\"errors\":[{\"title\":\"BradatoException\",\"code\":\"NO_PRINCIPAL_SPECIFIED\","
                + "\"detail\":\"Invalid principal id 'x'\"}]}", mapper.writeValueAsString(error));
    }
}
