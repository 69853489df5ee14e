package com.bradato.security.model;

import com.bradato.security.spring.JsonApiListSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of JSON API objects of one type, written by {@link JsonApiListSerializer} with its total,
 * facets and highlighted words as meta data.
 */
@JsonSerialize(using = JsonApiListSerializer.class)
public class JsonApiList<T extends JsonApiObject> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    private final Class<T> type;
    private Map<String, Object> facets;
    private List<String> highlightedWords;

    public JsonApiList(Class<T> type) {
        this.type = type;
    }

    public JsonApiList(List<T> items, Class<T> type) {
        super(items);
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }

    /**
     * @return the number of objects in the list
     */
    public long getTotal() {
        return size();
    }

    public Map<String, Object> getFacets() {
        return facets;
    }

    public void setFacets(Map<String, Object> facets) {
        this.facets = facets;
    }

    public List<String> getHighlightedWords() {
        return highlightedWords;
    }

    public void setHighlightedWords(List<String> highlightedWords) {
        this.highlightedWords = highlightedWords;
    }
}
