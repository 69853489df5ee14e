// Stand-in for the platform (not the real implementation): one principal's grant or denial in an ACL.
package com.bradato.sdk.security;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

/**
 * Grants (or, when negative, denies) a principal a list of permissions.
 */
public class BradatoAclEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final BradatoPrincipal principal;
    private final List<BradatoPermission> permissions;
    private final boolean negative;

    public BradatoAclEntry(BradatoPrincipal principal, List<BradatoPermission> permissions, boolean negative) {
        this.principal = principal;
        this.permissions = permissions == null ? new ArrayList<BradatoPermission>() : new ArrayList<BradatoPermission>(permissions);
        this.negative = negative;
    }

    /** @return true if the entry lists the permission (whether it grants or denies it) */
    public boolean checkPermission(BradatoPermission permission) {
        return permissions.contains(permission);
    }

    public boolean isNegative() {
        return negative;
    }

    public BradatoPrincipal getBradatoPrincipal() {
        return principal;
    }

    /** @return the same principal as {@link #getBradatoPrincipal()} */
    public Principal getPrincipal() {
        return principal;
    }

    public List<BradatoPermission> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return (negative ? "deny " : "allow ") + permissions + " to " + principal;
    }
}
