// Stand-in for the platform (not the real implementation): how an ingest document changes the index.
package com.bradato.sdk.ingest;

/**
 * The change an ingest document makes to the index.
 */
public enum DocumentMode {
    /** Adds the document, replacing any document with the same id. */
    ADD,
    /** Creates the document, replacing any document with the same id. */
    CREATE,
    /** Replaces the named fields of an existing document. */
    PARTIAL,
    /** Adds the given values to the named fields of an existing document. */
    PARTIAL_APPEND_VALUES,
    /** Removes the given values from the named fields of an existing document. */
    PARTIAL_REMOVE_VALUES,
    /** Removes the document. */
    DELETE
}
