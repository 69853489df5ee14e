// Stand-in for the platform (not the real implementation): how joined documents are rolled up in a response.
package com.bradato.sdk.search;

/**
 * How documents found through joins are arranged in a response; the stand-in index returns
 * the root documents in every mode.
 */
public enum JoinRollupMode {
    /** Only the root documents. */
    NONE,
    /** Root documents with the joined documents beneath them. */
    TREE
}
