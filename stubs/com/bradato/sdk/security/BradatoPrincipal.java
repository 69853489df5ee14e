// Stand-in for the platform (not the real implementation): a user or group with its memberships.
package com.bradato.sdk.security;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user or group of a realm: realm id, principal id, display name, type, and the group
 * memberships, properties, password and correlation id that come with it. Two principals are equal
 * when realm and principal id are equal ignoring case (and, when neither has a principal id, their
 * names too).
 */
public class BradatoPrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 1L;

    /** Whether a principal is a user or a group. */
    public enum PrincipalType {
        USER,
        GROUP;

        /**
         * @return the type whose name equals the given text ignoring case, or null for null or an unknown text
         */
        public static PrincipalType fromExternal(String text) {
            if (text != null) {
                for (PrincipalType type : values()) {
                    if (type.name().equalsIgnoreCase(text.trim())) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    private static final String ANONYMOUS = "anonymous";

    /** GUID of the anonymous user. */
    public static final String ANONYMOUS_USER_GUID = ANONYMOUS + ":" + ANONYMOUS;

    /** The user every unauthenticated request runs as. */
    public static final BradatoPrincipal ANONYMOUS_USER =
            new BradatoPrincipal(ANONYMOUS, ANONYMOUS, "Anonymous", PrincipalType.USER);

    private String realmId;
    private String principalId;
    private final String name;
    private final PrincipalType principalType;
    private String password;
    private String correlationId;
    private final Map<String, Object> properties = new HashMap<String, Object>();
    private final List<BradatoGroupMembership> groupMemberships = new ArrayList<BradatoGroupMembership>();

    public BradatoPrincipal(String realmId, String principalId, String name, PrincipalType principalType) {
        this.realmId = realmId;
        this.principalId = principalId;
        this.name = name;
        this.principalType = principalType;
    }

    public BradatoPrincipal(BradatoPrincipalKey key, String name, PrincipalType principalType) {
        this(key == null ? null : key.getRealmId(), key == null ? null : key.getPrincipalId(), name, principalType);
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

    public void setPrincipalId(String principalId) {
        this.principalId = principalId;
    }

    /** @return the display name */
    @Override
    public String getName() {
        return name;
    }

    /** @return the display name, as {@link #getName()} */
    public String getPrincipalName() {
        return name;
    }

    public PrincipalType getPrincipalType() {
        return principalType;
    }

    public boolean isUser() {
        return principalType == PrincipalType.USER;
    }

    public boolean isGroup() {
        return principalType == PrincipalType.GROUP;
    }

    /** @return true for the anonymous user (realm and id "anonymous") */
    public boolean isAnonymous() {
        return BradatoPrincipalKey.equalsIgnoreCase(ANONYMOUS, realmId)
                && BradatoPrincipalKey.equalsIgnoreCase(ANONYMOUS, principalId);
    }

    /**
     * @return a key of the current realm and principal id, or null when either is null
     */
    public BradatoPrincipalKey getPrincipalKey() {
        if (realmId == null || principalId == null) {
            return null;
        }
        return new BradatoPrincipalKey(realmId, principalId);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    /** @return the principal's extra properties; the map may be changed */
    public Map<String, Object> getProperties() {
        return properties;
    }

    /** @return the memberships in the order they were added; the list may be changed */
    public List<BradatoGroupMembership> getGroupMemberships() {
        return groupMemberships;
    }

    public void addGroupMembership(BradatoGroupMembership membership) {
        groupMemberships.add(membership);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BradatoPrincipal)) {
            return false;
        }
        BradatoPrincipal other = (BradatoPrincipal) o;
        if (!BradatoPrincipalKey.equalsIgnoreCase(realmId, other.realmId)
                || !BradatoPrincipalKey.equalsIgnoreCase(principalId, other.principalId)) {
            return false;
        }
        return principalId != null || BradatoPrincipalKey.equalsIgnoreCase(name, other.name);
    }

    @Override
    public int hashCode() {
        return 31 * BradatoPrincipalKey.lower(realmId).hashCode() + BradatoPrincipalKey.lower(principalId).hashCode();
    }

    @Override
    public String toString() {
        return realmId + ":" + principalId + " (" + name + ", " + principalType + ")";
    }
}
