// Stand-in for the platform (not the real implementation): the (realm, principal id) key of a principal.
package com.bradato.sdk.security;

import java.io.Serializable;
import java.util.Locale;

/**
 * Identifies a user or group: a realm and a principal id. Its GUID is {@code realm + ":" + principalId}
 * exactly as given; two keys are equal when both parts are equal ignoring case.
 */
public class BradatoPrincipalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String realmId;
    private final String principalId;

    public BradatoPrincipalKey(String realmId, String principalId) {
        this.realmId = realmId;
        this.principalId = principalId;
    }

    public String getRealmId() {
        return realmId;
    }

    public void setRealmId(String realmId) {
        this.realmId = realmId;
    }

    public String getPrincipalId() {
        return principalId;
    }

    public String getGuid() {
        return realmId + ":" + principalId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BradatoPrincipalKey)) {
            return false;
        }
        BradatoPrincipalKey other = (BradatoPrincipalKey) o;
        return equalsIgnoreCase(realmId, other.realmId) && equalsIgnoreCase(principalId, other.principalId);
    }

    @Override
    public int hashCode() {
        return 31 * lower(realmId).hashCode() + lower(principalId).hashCode();
    }

    @Override
    public String toString() {
        return getGuid();
    }

    static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
