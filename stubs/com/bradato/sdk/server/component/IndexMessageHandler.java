// Stand-in for the platform (not the real implementation): a component that sees index messages passing through its workflow.
package com.bradato.sdk.server.component;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.IndexMessage;

/**
 * Sees (and may change) index messages (commit, optimize, bulk update) on their way to the index.
 */
public interface IndexMessageHandler {

    void handleIndexMessage(IndexMessage msg) throws BradatoException;
}
