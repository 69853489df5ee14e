/*
 * Routes principal documents, and the index messages that follow them, into the
 * security/principals zone. Every document handled has its zone set to that value and is passed
 * on. Commit, optimize and bulk-update messages have their zone list replaced with just that zone,
 * and other messages pass through untouched. All document modes are declared as handled, so
 * documents of every mode reach processDocument.
 */
package com.bradato.security.transformer.ingest;

import com.bradato.app.config.ComponentDescription;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.BulkUpdate;
import com.bradato.sdk.ingest.Commit;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IndexMessage;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.Optimize;
import com.bradato.sdk.server.component.IndexMessageHandler;
import com.bradato.sdk.server.component.ingest.DocumentModifyingTransformer;
import com.bradato.sdk.server.component.ingest.HandlesSpecificDocumentModes;

import java.util.Set;

/**
 * Processes documents for persistence into the security/principals zone.
 */
@ComponentDescription(groups = "SECURITY", description = "Processes users and groups to be persisted.")
public class ProcessPrincipalsDocument implements HandlesSpecificDocumentModes, DocumentModifyingTransformer, IndexMessageHandler {
    /** The zone for principals. */
    private static final String ZONE = "security/principals";

    @Override
    public Set<DocumentMode> getHandledDocumentModes() {
    	return ALL_MODES;
    }

    @Override
    public boolean processDocument(IngestDocument doc) throws BradatoException {
    	doc.setZone(ZONE);
        return true;
    }
    
    @Override
    public void handleIndexMessage(IndexMessage msg) throws BradatoException {
        // Each matched message type gets a new one-element array in place of any zones it already
        // held.
        if (msg instanceof Commit) {
                ((Commit)msg).setZones(new String[] {ZONE});
        } else if (msg instanceof Optimize) {
                ((Optimize)msg).setZones(new String[] {ZONE});
        } else if (msg instanceof BulkUpdate) {
                ((BulkUpdate)msg).setZones(new String[] {ZONE});
        }
    }
}
