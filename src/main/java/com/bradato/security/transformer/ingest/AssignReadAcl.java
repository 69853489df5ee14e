/*
 * Ingest stage that grants read access to one configured principal on each document whose chosen
 * field holds the chosen value exactly. processDocument scans the field's values and, on a match,
 * builds a new ACL with a single READ entry and attaches it to the document. The match settings,
 * realm, principal and principal type come in through setters, and the logger through
 * setAieLogger. A match with no realm or principal configured is logged and the document is marked
 * failed. processDocument returns true on every path.
 */
package com.bradato.security.transformer.ingest;

import com.bradato.platform.util.PlatformContext;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.SecurityError;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoAclEntry;
import com.bradato.sdk.security.BradatoPermission;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipal.PrincipalType;
import com.bradato.sdk.security.SecurityUtils;
import com.bradato.sdk.server.component.configuration.AieLoggerAware;
import com.bradato.sdk.server.component.ingest.DocumentModifyingTransformer;
import com.bradato.sdk.server.util.AieLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A transformer that will assign the read permission to the designated Realm/Principal pair.
 * <p>
 * The document is assigned an ACL if the value in the matching field equals the specified matching value.
 */
public class AssignReadAcl implements DocumentModifyingTransformer, AieLoggerAware {
    /**
     * Name of the document field searched; when this or matchingValue is null nothing can match
     * and documents pass unchanged.
     */
    private String matchingField;
    private String matchingValue;
    private String realmId;
    private String principalId;
    /**
     * Used when no type is configured.
     */
    private BradatoPrincipal.PrincipalType principalType = PrincipalType.USER;
    /**
     * Set by setAieLogger and read only on the misconfigured-match path, so it must be injected
     * before such a document arrives.
     */
    private AieLogger log;

    @Override
    public boolean processDocument(IngestDocument doc) throws BradatoException {

        // check match
        boolean match = false;
        if (matchingField != null && matchingValue != null) {
            for (IngestFieldValue val : doc.getField(matchingField)) {
                // equals on the configured string makes this an exact, case-sensitive match, and a
                // null field value is simply no match.
                if (matchingValue.equals(val.getValue())) {
                    match = true;
                    // One matching value is enough, so the remaining values are not examined.
                    break;
                }
            }
        }
        if (match) {
            if (realmId != null && principalId != null) {
                BradatoAcl acl = new BradatoAcl();
                List<BradatoPermission> perms = new ArrayList<BradatoPermission>();
                perms.add(BradatoPermission.READ);

                BradatoPrincipal prin = new BradatoPrincipal(realmId, principalId, null, principalType);
                // The entry carries only READ, for the principal built from the configured realm,
                // id and type.
                BradatoAclEntry entry = new BradatoAclEntry(prin, perms, false);
                acl.addEntry(entry);

                SecurityUtils.attachAcl(doc, acl);
            }
            else {
                // failure
                log.warn(SecurityError.CONFIGURATION_ERROR, "realmId and principalId must be set");
                // Marks the document failed in the current processing result, yet the method still
                // returns true below.
                PlatformContext.get().getProcessingResult().fail(doc);
            }
        }

        return true;
    }

    public String getMatchingField() {
        return matchingField;
    }

    public void setMatchingField(String matchingField) {
        this.matchingField = matchingField;
    }

    public String getMatchingValue() {
        return matchingValue;
    }

    public void setMatchingValue(String matchingValue) {
        this.matchingValue = matchingValue;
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

    public PrincipalType getPrincipalType() {
        return principalType;
    }

    public void setPrincipalType(PrincipalType principalType) {
        this.principalType = principalType;
    }

    /**
     * Convenience method which converts a string to a {@link PrincipalType}.
     * @param principalType The string to convert.
     */
    public void setPrincipalType(String principalType) {
        // valueOf needs the exact constant name, e.g. "GROUP"; any other string throws
        // IllegalArgumentException and null throws NullPointerException.
        this.principalType = PrincipalType.valueOf(principalType);
    }

    @Override
    public void setAieLogger(AieLogger log) {
        this.log = log;
    }

}
