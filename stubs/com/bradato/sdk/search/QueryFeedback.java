// Stand-in for the platform (not the real implementation): a note a query stage adds about a request.
package com.bradato.sdk.search;

/**
 * A note from a query stage: where it comes from, a message and details.
 */
public class QueryFeedback {

    private final String source;
    private final String message;
    private final String detail;

    public QueryFeedback(String source, String message, String detail) {
        this.source = source;
        this.message = message;
        this.detail = detail;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return source + ": " + message + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")");
    }
}
