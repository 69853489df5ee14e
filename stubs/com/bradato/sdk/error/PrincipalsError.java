// Stand-in for the platform (not the real implementation): principal records error codes.
package com.bradato.sdk.error;

/**
 * Error codes for principal records.
 */
public enum PrincipalsError implements ErrorCode {
    INVALID_MEMBERSHIP,
    SEARCH_NOT_AVAILABLE
}
