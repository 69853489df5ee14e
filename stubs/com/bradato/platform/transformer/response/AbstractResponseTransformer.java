// Stand-in for the platform (not the real implementation): base of the stages of a response workflow.
package com.bradato.platform.transformer.response;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.search.QueryResponse;

/**
 * A stage of a response workflow; the workflow runner calls it only for responses it is enabled for.
 */
public abstract class AbstractResponseTransformer {

    /** @return the response to pass on */
    public abstract QueryResponse processResponse(QueryResponse response) throws BradatoException;

    /** @return whether the transformer processes this response */
    protected abstract boolean isEnabled(PlatformMessage message);

    /** What the workflow runner asks before calling {@link #processResponse}. */
    public final boolean isEnabledFor(PlatformMessage message) {
        return isEnabled(message);
    }
}
