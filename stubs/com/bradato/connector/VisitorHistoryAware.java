// Stand-in for the platform (not the real implementation): receives a visitor history from its host.
package com.bradato.connector;

import com.bradato.connector.visitor.VisitorHistory;

/** A scanner that is handed the {@link VisitorHistory} to use. */
public interface VisitorHistoryAware {

    void setVisitorHistory(VisitorHistory visitorHistory);
}
