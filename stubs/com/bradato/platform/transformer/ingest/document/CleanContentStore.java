// Stand-in for the platform (not the real implementation): removes what the content store holds for a document.
package com.bradato.platform.transformer.ingest.document;

import com.bradato.sdk.client.ContentStoreClient;
import com.bradato.sdk.ingest.IngestDocument;

/** Cleans the content store of a document that will not be indexed. */
public final class CleanContentStore {

    private CleanContentStore() {
    }

    /** Deletes the content stored under the document's id; true if there was some. */
    public static boolean deleteAllContentPointers(ContentStoreClient store, IngestDocument doc) {
        if (store == null || doc == null || doc.getId() == null) {
            return false;
        }
        return store.delete(doc.getId());
    }
}
