// Stand-in for the platform (not the real implementation): the content security API that the module's bean implements.
package com.bradato.admin.api;

import com.bradato.platform.util.PartialList;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoPrincipal;

/**
 * Principal and ACL lookups of the content security of an index.
 */
public interface ContentSecurityApi {

    /** How an index is secured. */
    enum SecuredState { UNSECURED, AIE_SECURED, CUSTOM_SECURED }

    SecuredState getSecuredState(String indexName);

    PartialList<BradatoPrincipal> searchForGroups(int startIdx, int size, boolean sortByName) throws BradatoException;

    PartialList<BradatoPrincipal> searchForUsers(int startIdx, int size, boolean sortByName) throws BradatoException;

    PartialList<BradatoPrincipal> searchForMembersOfGroup(String principalKeyGuid, int startIdx, int size, boolean sortByName)
            throws BradatoException;

    PartialList<BradatoPrincipal> searchForParentGroups(String principalKeyGuid, int startIdx, int size, boolean sortByName)
            throws BradatoException;

    PartialList<BradatoPrincipal> searchForPrincipals(String search, int startIdx, int size, boolean sortByName)
            throws BradatoException;

    BradatoPrincipal searchForPrincipal(String realmId, String principalId) throws BradatoException;

    BradatoAcl getAclForDocument(String docid) throws BradatoException;

    Boolean allowsAnonymousAccessToUnsecuredDocuments();
}
