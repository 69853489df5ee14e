// Stand-in for the platform (not the real implementation): ingestion history kept in memory.
package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.ConnectorError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** {@link IngestionHistoryApi} held in memory for the life of the process. */
public class MemoryIngestionHistory implements IngestionHistoryApi {

    /** What is known of one namespace. */
    private static final class NameSpace {
        Date startTime;
        final Map<String, byte[]> signatures = new TreeMap<>();
        final Map<String, Long> visited = new TreeMap<>();
    }

    private final Map<String, NameSpace> nameSpaces = new HashMap<>();

    @Override
    public synchronized void startSession(String nameSpace) throws BradatoException {
        NameSpace ns = get(nameSpace, true);
        long start = System.currentTimeMillis();
        for (long time : ns.visited.values()) {
            start = Math.max(start, time + 1);
        }
        ns.startTime = new Date(start);
    }

    @Override
    public synchronized Date getStartTime(String nameSpace) throws BradatoException {
        NameSpace ns = get(nameSpace, false);
        return ns == null || ns.startTime == null ? null : new Date(ns.startTime.getTime());
    }

    @Override
    public synchronized byte[] getSignature(String nameSpace, String id) throws BradatoException {
        NameSpace ns = get(nameSpace, false);
        byte[] sig = ns == null ? null : ns.signatures.get(id);
        return sig == null ? null : sig.clone();
    }

    @Override
    public synchronized void visit(String nameSpace, String id, byte[] signature) throws BradatoException {
        NameSpace ns = get(nameSpace, true);
        long now = System.currentTimeMillis();
        if (ns.startTime != null) {
            now = Math.max(now, ns.startTime.getTime());
        }
        ns.signatures.put(id, signature == null ? null : signature.clone());
        ns.visited.put(id, now);
    }

    @Override
    public synchronized Iterable<String> getUnvisited(String nameSpace, Date since) throws BradatoException {
        List<String> ids = new ArrayList<>();
        NameSpace ns = get(nameSpace, false);
        if (ns != null) {
            for (Map.Entry<String, Long> e : ns.visited.entrySet()) {
                if (e.getValue() < since.getTime()) {
                    ids.add(e.getKey());
                }
            }
            for (String id : ids) {
                ns.visited.remove(id);
                ns.signatures.remove(id);
            }
        }
        return ids;
    }

    @Override
    public synchronized void clear(String nameSpace) throws BradatoException {
        NameSpace ns = get(nameSpace, false);
        if (ns != null) {
            ns.signatures.clear();
            ns.visited.clear();
        }
    }

    private NameSpace get(String nameSpace, boolean create) throws BradatoException {
        if (nameSpace == null) {
            throw new BradatoException(ConnectorError.HISTORY_ERROR, "No ingestion history namespace given");
        }
        NameSpace ns = nameSpaces.get(nameSpace);
        if (ns == null && create) {
            ns = new NameSpace();
            nameSpaces.put(nameSpace, ns);
        }
        return ns;
    }
}
