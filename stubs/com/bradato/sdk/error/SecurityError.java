// Stand-in for the platform (not the real implementation): document-level security error codes.
package com.bradato.sdk.error;

/**
 * Error codes for document-level security.
 */
public enum SecurityError implements ErrorCode {
    ANONYMOUS_DISALLOWED,
    COMMUNICATION_ERROR,
    CONFIGURATION_ERROR,
    ERROR,
    ERROR_WHILE_CLOSING_HISTORY,
    INCOMPATIBLE_PRINCIPAL_DATA,
    INVALID_MEMBERSHIP,
    NO_PRINCIPAL_SPECIFIED,
    USER_DOES_NOT_EXIST
}
