// Stand-in for the platform (not the real implementation): a transformer that names the document modes it processes.
package com.bradato.sdk.server.component.ingest;

import com.bradato.sdk.ingest.DocumentMode;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * A transformer that processes documents of the given modes; others pass it unchanged.
 * Transformers without this interface process every mode but DELETE.
 */
public interface HandlesSpecificDocumentModes {

    Set<DocumentMode> ALL_MODES = Collections.unmodifiableSet(EnumSet.allOf(DocumentMode.class));

    Set<DocumentMode> getHandledDocumentModes();
}
