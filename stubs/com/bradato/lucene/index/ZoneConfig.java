// Stand-in for the platform (not the real implementation): zone names and zone settings.
package com.bradato.lucene.index;

/**
 * Zone naming and zone settings.
 */
public final class ZoneConfig {

    /** How often a zone's updates become visible. */
    public enum UpdateGranularity { DOCUMENT, COMMIT }

    private ZoneConfig() {
    }

    /** @return "namespace/name", or the name alone when there is no namespace */
    public static String getZoneName(String namespace, String name) {
        if (namespace == null || namespace.isEmpty()) {
            return name;
        }
        return namespace + "/" + name;
    }
}
