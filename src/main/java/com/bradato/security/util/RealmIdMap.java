/*
 * Replaces realm ids on an ingest document's principal, its group membership keys and each ACL
 * entry's principal, using a table looked up without regard to case. Keys are lowercased once at
 * construction and each incoming id is lowercased before lookup. A key given as "Corp" therefore
 * matches both "CORP" and "corp", while ids not in the table stay unchanged.
 */
package com.bradato.security.util;

import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoAclEntry;
import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPrincipal;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to map realm ids to replacement ones
 *
 */
public class RealmIdMap {
  Map<String, String> map = new HashMap<String, String>();

  public RealmIdMap(Map<String, String> mapping) {
    for (Map.Entry<String, String> entry : mapping.entrySet()) {
      // If two keys differ only by case, the one seen later in the entry iteration wins.
      map.put(entry.getKey().toLowerCase(), entry.getValue());
    }
  }

  public void transform(IngestDocument doc) {
    transform(doc.getPrincipal());
    transform(doc.getAcl());
  }

  public Map<String, String> getMap() {
    if (map == null) return null;
    // Returns a copy, so changes to it leave this mapping untouched.
    return new HashMap<String, String>(map);
  }

  private void transform(BradatoPrincipal principal) {
    if (principal == null) return;

    principal.setRealmId(normalize(principal.getRealmId()));
    for (BradatoGroupMembership groupMembership : principal.getGroupMemberships()) {
      groupMembership.getGroupKey().setRealmId(normalize(groupMembership.getGroupKey().getRealmId()));
      groupMembership.getPrincipalKey().setRealmId(normalize(groupMembership.getPrincipalKey().getRealmId()));
    }
  }

  private void transform(BradatoAcl acl) {
    if (acl == null) return;

    for (BradatoAclEntry entry : acl) {
      transform(entry.getBradatoPrincipal());
    }
  }

  private String normalize(String realmId) {
    if (realmId == null) return null;

    String newRealmId = map.get(realmId.toLowerCase());
    // An unmapped id comes back unchanged, keeping its original case.
    return newRealmId == null ? realmId : newRealmId;
  }
}
