// Stand-in for the platform (not the real implementation): a change to every document matching a query.
package com.bradato.sdk.ingest;

import com.bradato.sdk.search.query.Query;

/**
 * Applies a {@link DocumentMode} (the index supports DELETE) to every document of its zones
 * that matches its query.
 */
public class BulkUpdate extends IndexMessage {

    private DocumentMode documentMode;
    private Query query;

    public DocumentMode getDocumentMode() {
        return documentMode;
    }

    public void setDocumentMode(DocumentMode documentMode) {
        this.documentMode = documentMode;
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    @Override
    public String toString() {
        return "BulkUpdate[" + documentMode + ", zones=" + getZones() + ", " + query + "]";
    }
}
