// Stand-in for the platform (not the real implementation): platform runtime error codes.
package com.bradato.sdk.error;

/**
 * Error codes for the platform runtime.
 */
public enum PlatformError implements ErrorCode {
    QUERY_ERROR,
    UNHANDLED_EXCEPTION,
    WORKFLOW_DOES_NOT_EXIST
}
