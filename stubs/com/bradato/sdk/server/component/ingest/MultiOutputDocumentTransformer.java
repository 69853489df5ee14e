// Stand-in for the platform (not the real implementation): a stage of an ingest workflow that emits any number of documents and messages.
package com.bradato.sdk.server.component.ingest;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.DocumentOutputClient;
import com.bradato.sdk.ingest.IngestDocument;

/**
 * Replaces a document by what it sends to the output client: documents go on through the rest of
 * the workflow, bulk updates go to the index as index messages.
 */
public interface MultiOutputDocumentTransformer {

    void process(IngestDocument doc, DocumentOutputClient out) throws BradatoException;
}
