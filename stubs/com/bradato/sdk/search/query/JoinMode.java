// Stand-in for the platform (not the real implementation): the kind of a join clause.
package com.bradato.sdk.search.query;

/**
 * The kind of a {@link JoinClause}.
 */
public enum JoinMode {
    /** Keeps only root documents that join with a document of the clause. */
    INNER
}
