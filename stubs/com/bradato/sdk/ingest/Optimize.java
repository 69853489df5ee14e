// Stand-in for the platform (not the real implementation): the optimize message.
package com.bradato.sdk.ingest;

/**
 * Asks the index to optimize its storage.
 */
public class Optimize extends IndexMessage {
}
