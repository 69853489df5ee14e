// Stand-in for the platform (not the real implementation): receives the ingestion history service from its host.
package com.bradato.connector;

import com.bradato.sdk.client.IngestionHistoryApi;

/** A scanner that is handed the platform's {@link IngestionHistoryApi}. */
public interface IngestionHistoryAware {

    void setIngestionHistory(IngestionHistoryApi ingestionHistory);
}
