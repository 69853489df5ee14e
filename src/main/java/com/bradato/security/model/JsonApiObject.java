package com.bradato.security.model;

import com.bradato.security.spring.JsonApiObjectSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * An object of the JSON API, written by {@link JsonApiObjectSerializer}; other objects refer to it by id.
 */
@JsonSerialize(using = JsonApiObjectSerializer.class)
public abstract class JsonApiObject {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
