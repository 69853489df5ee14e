// Stand-in for the platform (not the real implementation): base of query transformers that decide per request whether they run.
package com.bradato.platform.transformer.query;

import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.server.component.query.QueryTransformer;

/**
 * A query transformer that the workflow runner calls only for requests it is enabled for.
 */
public abstract class AbstractQueryTransformer implements QueryTransformer {

    /** @return whether the transformer processes this request */
    protected abstract boolean isEnabled(PlatformMessage message);

    /** What the workflow runner asks before calling {@link #processQuery}. */
    public final boolean isEnabledFor(PlatformMessage message) {
        return isEnabled(message);
    }
}
