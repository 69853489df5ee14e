// Stand-in for the platform (not the real implementation): the commit message.
package com.bradato.sdk.ingest;

/**
 * Asks the index to make its changes visible.
 */
public class Commit extends IndexMessage {
}
