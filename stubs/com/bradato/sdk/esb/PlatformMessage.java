// Stand-in for the platform (not the real implementation): a message of the platform bus (query requests and responses).
package com.bradato.sdk.esb;

/**
 * A message passed between components: query requests and responses are platform messages.
 */
public interface PlatformMessage {
}
