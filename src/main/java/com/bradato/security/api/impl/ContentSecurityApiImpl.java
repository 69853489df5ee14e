/*
 * Reports how each index is secured and answers principal and ACL lookups by passing them to a
 * pluggable ContentSecurityModel. Index security is recorded as a map from index name to a model
 * class. getSecuredState classifies an index by comparing its registered class with the no-op and
 * full model classes. Every lookup method first checks whether a model has been set with
 * setSecurityModel. If none has, it logs a configuration warning and returns an empty list or null
 * instead of throwing.
 */
package com.bradato.security.api.impl;

import com.bradato.admin.api.ContentSecurityApi;
import com.bradato.platform.util.PartialArrayList;
import com.bradato.platform.util.PartialList;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.SecurityError;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.security.api.ContentSecurityModel;
import com.bradato.security.model.FullSecurityModelImpl;
import com.bradato.security.model.NoOpSecurityModelImpl;
import com.bradato.util.BradatoLogger;
import com.bradato.util.SuppressWarnings;

import java.util.HashMap;
import java.util.Map;

public class ContentSecurityApiImpl implements ContentSecurityApi {
    private static BradatoLogger log = BradatoLogger.getLogger(ContentSecurityApiImpl.class);
    
    /**
     * Maps an index name to the security model class registered for it; getSecuredState reads only
     * this map, never the securityModel field.
     */
    private final Map<String, Class<?>> securedIndexesByName = new HashMap<>();
    private ContentSecurityModel securityModel;

    /**
     * Registering the same name again replaces the earlier class, so the latest call decides that
     * index's SecuredState.
     */
    public void addSecuredIndex(String indexName, Class<?> clazz) {
        securedIndexesByName.put(indexName, clazz);
    }
    
    @Override
    public SecuredState getSecuredState(String indexName) {
        Class<?> clazz = securedIndexesByName.get(indexName);
        // An unknown name is treated like one registered with the no-op model. For example, "docs"
        // with no entry gives UNSECURED, "docs" with FullSecurityModelImpl gives AIE_SECURED, and
        // "docs" with any other class gives CUSTOM_SECURED.
        if ((clazz == null) || (clazz.equals(NoOpSecurityModelImpl.class))) {
            return SecuredState.UNSECURED;
        }
        else if (clazz.equals(FullSecurityModelImpl.class)) {
            return SecuredState.AIE_SECURED;
        }
        return SecuredState.CUSTOM_SECURED;
    }

    @Override
    public PartialList<BradatoPrincipal> searchForGroups(int startIdx, int size, boolean sortByName) throws BradatoException {
        // With no model set, each search method gives an empty list built with 0, the same
        // constructor slot the index implementation fills with the total row count. Callers
        // therefore see "no matches" rather than an error.
        if (securityModel == null) {
            log.warn(SecurityError.CONFIGURATION_ERROR, "The security model is null");
            return new PartialArrayList<BradatoPrincipal>(0);
        }
        
        return securityModel.searchForGroups(startIdx, size, sortByName);
    }

    @Override
    public PartialList<BradatoPrincipal> searchForUsers(int startIdx, int size, boolean sortByName) throws BradatoException {
        if (securityModel == null) {
            log.warn(SecurityError.CONFIGURATION_ERROR, "The security model is null");
            return new PartialArrayList<BradatoPrincipal>(0);
        }

        return securityModel.searchForUsers(startIdx, size, sortByName);
    }

    @Override
    public PartialList<BradatoPrincipal> searchForMembersOfGroup(String principalKeyGuid, int startIdx, int size, boolean sortByName) throws BradatoException {
        if (securityModel == null) {
            log.warn(SecurityError.CONFIGURATION_ERROR, "The security model is null");
            return new PartialArrayList<BradatoPrincipal>(0);
        }

        return securityModel.searchForMembersOfGroup(principalKeyGuid, startIdx, size, sortByName);
    }

    @Override
    public PartialList<BradatoPrincipal> searchForParentGroups(String principalKeyGuid, int startIdx, int size, boolean sortByName) throws BradatoException {
        if (securityModel == null) {
            log.warn(SecurityError.CONFIGURATION_ERROR, "The security model is null");
            return new PartialArrayList<BradatoPrincipal>(0);
        }

        return securityModel.searchForParentGroups(principalKeyGuid, startIdx, size, sortByName);
    }

    @Override
    public PartialList<BradatoPrincipal> searchForPrincipals(String search, int startIdx, int size, boolean sortByName) throws BradatoException {
        if (securityModel == null) {
            log.warn(SecurityError.CONFIGURATION_ERROR, "The security model is null");
            return new PartialArrayList<BradatoPrincipal>(0);
        }

        return securityModel.searchForPrincipals(search, startIdx, size, sortByName);
    }
    
    @Override
    public BradatoPrincipal searchForPrincipal(String realmId, String principalId) throws BradatoException {
        if (securityModel == null) {
            log.warn(SecurityError.CONFIGURATION_ERROR, "The security model is null");
            // Null here means either that no model is configured or whatever null the model itself
            // returns; only the logged warning tells the two apart.
            return null;
        }

        return securityModel.searchForPrincipal(realmId, principalId);
    }

    @Override
    public BradatoAcl getAclForDocument(String docid) throws BradatoException {
        if (securityModel == null) {
            log.warn(SecurityError.CONFIGURATION_ERROR, "The security model is null");
            // As with searchForPrincipal, a missing model yields null, so callers must handle a
            // null ACL.
            return null;
        }

        return securityModel.getAclForDocument(docid);
    }

    @Override
    @SuppressWarnings(value="NP", justification="Null is valid to return here if security is disabled")
    public Boolean allowsAnonymousAccessToUnsecuredDocuments() {
        if (securityModel == null) {
            log.warn(SecurityError.CONFIGURATION_ERROR, "The security model is null");
            // The Boolean return gives three states: null when no model is set, otherwise the
            // model's true or false.
            return null;
        }

        return securityModel.allowsAnonymousAccessToUnsecuredDocuments();
    }

    /**
     * Until this is called, every lookup takes the null-model branch; passing null later returns
     * them to that branch.
     */
    public void setSecurityModel(ContentSecurityModel securityModel) {
        this.securityModel = securityModel;
    }

}
