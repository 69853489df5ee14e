// Stand-in for the platform (not the real implementation): the content store, raw content kept in memory by document id.
package com.bradato.sdk.client;

import java.util.HashMap;
import java.util.Map;

/** Content store: the raw content a connector read, kept by document id until it is deleted. */
public class ContentStoreClient {

    private final Map<String, byte[]> contents = new HashMap<>();

    /** Stores (or replaces) the content of the document. */
    public synchronized void put(String docId, byte[] content) {
        contents.put(docId, content.clone());
    }

    /** The content stored for the document, or null. */
    public synchronized byte[] get(String docId) {
        byte[] content = contents.get(docId);
        return content == null ? null : content.clone();
    }

    /** Removes the content stored for the document; true if there was some. */
    public synchronized boolean delete(String docId) {
        return contents.remove(docId) != null;
    }
}
