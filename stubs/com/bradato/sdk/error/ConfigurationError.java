// Stand-in for the platform (not the real implementation): configuration error codes.
package com.bradato.sdk.error;

/**
 * Error codes for configuration problems.
 */
public enum ConfigurationError implements ErrorCode {
    CLASS_NOT_FOUND,
    GENERAL_ERROR,
    SCHEMA_DOES_NOT_EXIST
}
