// Stand-in for the platform (not the real implementation): sends messages to a workflow of the running platform.
package com.bradato.util;

import com.bradato.app.Bradato;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Addresses workflows by URI ({@code workflow:<name>}) and sends them requests.
 */
public final class MessageUtils {

    private static final String SCHEME = "workflow";

    private MessageUtils() {
    }

    /** @return the address of the named workflow */
    public static URI getNodeURI(String workflowName) {
        try {
            return new URI(SCHEME, workflowName, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Bad workflow name " + workflowName, e);
        }
    }

    /** Runs the request through the addressed query workflow and returns the response. */
    public static QueryResponse send(QueryRequest request, URI uri) throws BradatoException {
        return Bradato.getInstance().search(uri.getSchemeSpecificPart(), request);
    }
}
