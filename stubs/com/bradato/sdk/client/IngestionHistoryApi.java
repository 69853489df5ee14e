// Stand-in for the platform (not the real implementation): the platform's service that remembers what connectors fed.
package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;

import java.util.Date;

/**
 * Ingestion history, per namespace (one per connector): sessions, and per item the signature
 * bytes and the time of its last visit.
 */
public interface IngestionHistoryApi {

    /** Starts a new session of the namespace; its start time is later than every visit recorded so far. */
    void startSession(String nameSpace) throws BradatoException;

    /** Start time of the namespace's current session, or null if none was started. */
    Date getStartTime(String nameSpace) throws BradatoException;

    /** Signature bytes recorded for the item, or null. */
    byte[] getSignature(String nameSpace, String id) throws BradatoException;

    /** Records that the item was seen now, with its signature bytes. */
    void visit(String nameSpace, String id, byte[] signature) throws BradatoException;

    /** Ids of the namespace's items whose last visit was before the given time; the history forgets them. */
    Iterable<String> getUnvisited(String nameSpace, Date since) throws BradatoException;

    /** Forgets the namespace's items (signatures and visits); the running session keeps its start time. */
    void clear(String nameSpace) throws BradatoException;
}
