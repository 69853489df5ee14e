// Stand-in for the platform (not the real implementation): where a multi-output transformer sends its outputs.
package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.BulkUpdate;
import com.bradato.sdk.ingest.IngestDocument;

import java.util.List;

/**
 * Receives documents and bulk updates; a message group keeps its outputs together and in order.
 */
public interface DocumentOutputClient {

    void feed(IngestDocument... docs) throws BradatoException;

    void feed(List<IngestDocument> docs) throws BradatoException;

    void bulkUpdate(BulkUpdate update) throws BradatoException;

    void startMessageGroup() throws BradatoException;

    void endMessageGroup() throws BradatoException;
}
