// Stand-in for the platform (not the real implementation): a stage of a query workflow.
package com.bradato.sdk.server.component.query;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.search.QueryFeedback;
import com.bradato.sdk.search.QueryRequest;

import java.util.List;

/**
 * Changes a query request before it reaches the index.
 */
public interface QueryTransformer {

    /** @return feedback about the change, or null */
    List<QueryFeedback> processQuery(QueryRequest request) throws BradatoException;
}
