// Stand-in for the platform (not the real implementation): connector error codes.
package com.bradato.sdk.error;

/**
 * Error codes for connectors.
 */
public enum ConnectorError implements ErrorCode {
    CRAWL_FILE_FAILED,
    HISTORY_ERROR
}
