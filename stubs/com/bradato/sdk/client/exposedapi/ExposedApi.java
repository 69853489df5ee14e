// Stand-in for the platform (not the real implementation): marks an API the platform exposes.
package com.bradato.sdk.client.exposedapi;

/**
 * Marker for APIs that the platform exposes to clients.
 */
public interface ExposedApi {
}
