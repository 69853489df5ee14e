// Stand-in for the platform (not the real implementation): base of the messages sent to an index besides documents.
package com.bradato.sdk.ingest;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A message to the index other than a document (commit, optimize, bulk update), limited to
 * the zones it names (none means every zone).
 */
public abstract class IndexMessage {

    private Set<String> zones;

    /** Limits the message to these zones. */
    public void setZones(String... zones) {
        this.zones = zones == null ? null : new LinkedHashSet<>(Arrays.asList(zones));
    }

    /** The zones of the message, or null when none were set. */
    public Set<String> getZones() {
        return zones;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[zones=" + zones + "]";
    }
}
