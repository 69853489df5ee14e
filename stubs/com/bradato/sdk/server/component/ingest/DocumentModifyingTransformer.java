// Stand-in for the platform (not the real implementation): a stage of an ingest workflow that changes a document in place.
package com.bradato.sdk.server.component.ingest;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.IngestDocument;

/**
 * Changes a document in place.
 */
public interface DocumentModifyingTransformer {

    /** @return false to drop the document from the workflow */
    boolean processDocument(IngestDocument doc) throws BradatoException;
}
