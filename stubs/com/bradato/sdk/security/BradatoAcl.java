// Stand-in for the platform (not the real implementation): an access control list of entries.
package com.bradato.sdk.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of {@link BradatoAclEntry}s attached to a document.
 */
public class BradatoAcl implements Iterable<BradatoAclEntry>, Serializable {

    private static final long serialVersionUID = 1L;

    private final List<BradatoAclEntry> entries = new ArrayList<BradatoAclEntry>();

    public void addEntry(BradatoAclEntry entry) {
        entries.add(entry);
    }

    public void addEntries(List<BradatoAclEntry> more) {
        entries.addAll(more);
    }

    @Override
    public Iterator<BradatoAclEntry> iterator() {
        return entries.iterator();
    }

    @Override
    public String toString() {
        return "BradatoAcl" + entries;
    }
}
