/*
 * Turns the admin-user entries of an AdminUsers model into USER-type BradatoPrincipal objects and
 * adds them to the configuration's security info. modify reads the model list, passes it to the
 * private converter and hands the result on. No state is kept between calls.
 */
package com.bradato.security.config.feature;

import com.bradato.app.config.Configuration;
import com.bradato.app.config.feature.ConfigurationModifier;
import com.bradato.app.config.global.Node;
import com.bradato.configuration.features.security.AdminUsers;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.security.BradatoPrincipal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Inserts a set of service admin users.
 *
 */
public class AdminUsersFeature implements ConfigurationModifier<AdminUsers> {

    public boolean isSingleton() {
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes" })
    @Override
    public void modify(AdminUsers model, Configuration cfg, Node currentNode) throws BradatoException {
        // This list may be null or empty, and either way the converter returns an empty list that
        // is still passed to addAdminUsers.
        List<AdminUsers.BradatoPrincipal> modelPrincipals = model.getBradatoPrincipal();
        List<com.bradato.sdk.security.BradatoPrincipal> adminUsers = convertModelPrincipalsToBradatoPrincipals(modelPrincipals);

        // Add the admin users, a new one might have to be inserted.
        cfg.getSecurityInfo().addAdminUsers(adminUsers);
    }

    @SuppressWarnings({"unchecked", "rawtypes" })
    private List<BradatoPrincipal> convertModelPrincipalsToBradatoPrincipals(List<AdminUsers.BradatoPrincipal> modelPrincipals) {
        List<BradatoPrincipal> ret = new ArrayList<>();

        // Null and empty input both return the shared immutable empty list instead of ret.
        if (modelPrincipals == null) {
            return Collections.emptyList();
        }

        if (modelPrincipals.isEmpty()) {
            return Collections.emptyList();
        }

        for (AdminUsers.BradatoPrincipal modelPrincipal : modelPrincipals) {
            String principalName = modelPrincipal.getName();
            String realmId = modelPrincipal.getRealmId();
            String principalId = modelPrincipal.getPrincipalId();

            // A null, empty or whitespace-only name, for example "  ", becomes "unknown". realmId
            // and principalId pass through unchanged, even when null.
            if (StringUtils.isBlank(principalName)) {
                principalName = "unknown";
            }
            // Every entry becomes a USER principal.
            BradatoPrincipal principal = new BradatoPrincipal(realmId, principalId, principalName, BradatoPrincipal.PrincipalType.USER);
            ret.add(principal);
        }
        return ret;
    }

}
