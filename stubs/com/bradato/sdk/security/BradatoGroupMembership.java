// Stand-in for the platform (not the real implementation): a principal's membership of a group.
package com.bradato.sdk.security;

import java.io.Serializable;

/**
 * States that the principal with {@link #getPrincipalKey()} is a member of the group with {@link #getGroupKey()}.
 */
public class BradatoGroupMembership implements Serializable {

    private static final long serialVersionUID = 1L;

    private final BradatoPrincipalKey principalKey;
    private final BradatoPrincipalKey groupKey;

    public BradatoGroupMembership(BradatoPrincipalKey principalKey, BradatoPrincipalKey groupKey) {
        this.principalKey = principalKey;
        this.groupKey = groupKey;
    }

    public BradatoPrincipalKey getPrincipalKey() {
        return principalKey;
    }

    public BradatoPrincipalKey getGroupKey() {
        return groupKey;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + principalKey + " -> " + groupKey + "]";
    }
}
