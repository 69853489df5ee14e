/*
 * Display form of a user or group: its id is the principal key's GUID, and the realm, id, name and
 * type are copied from the principal when it is built.
 */
package com.bradato.security.model.definition;

import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.security.model.JsonApiObject;

/**
 * A user or group as the debugging endpoints show it; its id is the principal's GUID.
 */
public class Principal extends JsonApiObject {

    private String realmId;
    private String principalId;
    private String principalName;
    private String principalType;

    /**
     * No-argument form with every field left null.
     */
    public Principal() {
    }

    public Principal(BradatoPrincipal principal) {
        // With no principal key the id stays null instead of failing.
        setId(principal.getPrincipalKey() == null ? null : principal.getPrincipalKey().getGuid());
        realmId = principal.getRealmId();
        principalId = principal.getPrincipalId();
        principalName = principal.getName();
        // The type is kept as its toString text, or null when the principal has no type; no setter
        // exists, so only this constructor sets it.
        principalType = principal.getPrincipalType() == null ? null : principal.getPrincipalType().toString();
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

    public String getPrincipalName() {
        return principalName;
    }

    public void setPrincipalName(String principalName) {
        this.principalName = principalName;
    }

    public String getPrincipalType() {
        return principalType;
    }
}
