package com.bradato.security.model;

import com.bradato.sdk.BradatoException;
import com.bradato.security.spring.JsonApiErrorSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The error body of the JSON API, written by {@link JsonApiErrorSerializer}: the exception's title and
 * detail, and the error code of an {@link BradatoException}.
 */
@JsonSerialize(using = JsonApiErrorSerializer.class)
public class JsonApiError extends LinkedHashMap<String, List<String>> {

    private static final long serialVersionUID = 1L;

    public JsonApiError(Exception e) {
        put("title", Collections.singletonList(e.getClass().getSimpleName()));
        if (e instanceof BradatoException && ((BradatoException) e).getErrorCode() != null) {
            put("code", Collections.singletonList(((BradatoException) e).getErrorCode().name()));
        }
        put("detail", Collections.singletonList(String.valueOf(e.getMessage())));
    }
}
