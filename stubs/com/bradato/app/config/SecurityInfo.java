// Stand-in for the platform (not the real implementation): the admin users of the configuration.
package com.bradato.app.config;

import com.bradato.sdk.security.BradatoPrincipal;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The administrative users, in the order they were added (the first one added comes first).
 */
public class SecurityInfo {

    private final Set<BradatoPrincipal> adminUsers = new LinkedHashSet<>();

    public void addAdminUsers(Collection<BradatoPrincipal> users) {
        adminUsers.addAll(users);
    }

    public Set<BradatoPrincipal> getAdminUsers() {
        return Collections.unmodifiableSet(adminUsers);
    }

    public boolean isAdminUser(BradatoPrincipal principal) {
        return principal != null && adminUsers.contains(principal);
    }
}
