// Stand-in for the platform (not the real implementation): the answer to a search request.
package com.bradato.sdk.search;

import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.search.facet.FacetResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer to a {@link QueryRequest}: the request, the page of documents, the total number
 * of matches and the facets.
 */
public class QueryResponse implements PlatformMessage {

    private final QueryRequest queryRequest;
    private final SearchDocumentList documents = new SearchDocumentList();
    private int totalRows;
    private final Map<String, FacetResponse> facets = new LinkedHashMap<>();

    public QueryResponse(QueryRequest queryRequest) {
        this.queryRequest = queryRequest;
    }

    public QueryRequest getQueryRequest() {
        return queryRequest;
    }

    public SearchDocumentList getDocuments() {
        return documents;
    }

    /** The number of matching documents, over all pages. */
    public int getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

    /** The facet of that field, or null when none was computed. */
    public FacetResponse getFacet(String name) {
        return facets.get(name);
    }

    public void addFacet(FacetResponse facet) {
        facets.put(facet.getName(), facet);
    }

    @Override
    public String toString() {
        return "QueryResponse[totalRows=" + totalRows + ", " + documents + "]";
    }
}
