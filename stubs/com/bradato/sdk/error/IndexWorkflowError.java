// Stand-in for the platform (not the real implementation): index workflow error codes.
package com.bradato.sdk.error;

/**
 * Error codes for documents in an index workflow.
 */
public enum IndexWorkflowError implements ErrorCode {
    DOCUMENT_WARNING
}
