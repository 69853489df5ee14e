// Stand-in for the platform (not the real implementation): the interface of every error code enum.
package com.bradato.sdk.error;

/**
 * An error code; every error enum of the platform implements it, so {@link #name()} is the constant's name.
 */
public interface ErrorCode {

    String name();
}
