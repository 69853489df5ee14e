// Stand-in for the platform (not the real implementation): what a connector saw in earlier runs.
package com.bradato.connector.visitor;

import com.bradato.sdk.BradatoException;

import java.io.Closeable;
import java.util.Date;

/**
 * History of the items a connector visited: per item a signature (any serializable value, e.g. a
 * hash or a modification time) and when it was last seen. A run starts a session; the items not
 * seen since the session started are the ones that were deleted at the source.
 */
public interface VisitorHistory extends Closeable {

    /** When the current session started. */
    Date getStartTime();

    /** The signature recorded for the item, or null if it was never recorded. */
    Object getSignature(String nodeId) throws BradatoException;

    /** Records that the item was seen now, with its signature. */
    void recordVisit(String nodeId, Object sig) throws BradatoException;

    /** The ids of the items not seen since the given time. */
    Iterable<String> resolveDeletedItems(Date sessionStartTime) throws BradatoException;

    /** Forgets every recorded item. */
    void clear() throws BradatoException;
}
