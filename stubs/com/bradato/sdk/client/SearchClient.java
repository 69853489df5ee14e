// Stand-in for the platform (not the real implementation): a client that searches through a workflow of the running platform.
package com.bradato.sdk.client;

import com.bradato.app.Bradato;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;

/**
 * Sends query requests to its client workflow of the running {@link Bradato} instance.
 */
public class SearchClient {

    private String clientWorkflow;

    public void setClientWorkflow(String clientWorkflow) {
        this.clientWorkflow = clientWorkflow;
    }

    public QueryResponse search(QueryRequest request) throws BradatoException {
        return Bradato.getInstance().search(clientWorkflow, request);
    }
}
