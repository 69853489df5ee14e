package com.bradato.security.util;

import com.bradato.app.Bradato;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchField;
import com.bradato.sdk.search.SearchFieldValue;
import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.GraphQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.util.BradatoLogger;
import com.bradato.util.StringUtils;
import com.bradato.util.serialization.security.BradatoPrincipalConverter;
import com.thoughtworks.xstream.io.xml.Dom4JReader;

import org.dom4j.Element;

/**
 * Provides various utility methods for working with principals
 *
 */
public class PrincipalsUtils {
  /**
   * This logger uses the SecurityUtils name, so its output appears under that class.
   */
  private static BradatoLogger log=BradatoLogger.getLogger("com.bradato.security.util.SecurityUtils");

  public static boolean isAdminUser(BradatoPrincipal principal) {
    return Bradato.getInstance().getConfiguration().getSecurityInfo().isAdminUser(principal);
  }

  public static BradatoPrincipal getAdminUser() {
    // Throws NoSuchElementException when no admin users are configured.
    return Bradato.getInstance().getConfiguration().getSecurityInfo().getAdminUsers().iterator().next();
  }

  public static Query createPrincipalGraphClause(String realmId, String principalId) {
    // Starts at the located principal document and follows the object-guid to subject-guid fields.
    return new GraphQuery(createLocatePrincipalClause(realmId, principalId), "security.principal.object.guid", "security.principal.subject.guid");
  }

  public static Query createPrincipalClause(String realmId, String principalId) {
    // Both ids are lowercased, so this matches only values stored in lower case.
    Query ctxRealmId = termQuery("security.realmid", getNormalizedValue(realmId));
    Query ctxPrinId = termQuery("security.principalid",
        getNormalizedValue(principalId));
    return new BooleanAndQuery(ctxRealmId, ctxPrinId);
  }

  /**
   * Normalize the ID (add your own normalization here if you want).
   * 
   * @param value A value to normalize
   * @return The normalized value
   */
  public static String getNormalizedValue(String value) {
    // Null passes through unchanged. Lowercasing uses the JVM default locale.
    return value == null ? null : value.toLowerCase();
  }

  private static Query termQuery(String field, String term) {
    return new PhraseQuery(field, term);
  }

  public static Query createLocatePrincipalClause(String realmId, String principalId) {
    // Restricts the match to documents whose table is AIE.principals.
    Query ctx = termQuery("table", "AIE.principals");
    return new BooleanAndQuery(ctx, createPrincipalClause(realmId, principalId));
  }

  /**
   * Returns null when the field is absent or has no values. Only the first value is read.
   */
  private static String getFirstValue(SearchDocument doc, String field) {
    SearchField f = doc.getField(field);
    return (f == null || f.size() == 0) ? null : f.getFirstValue().stringValue();
  }

  /**
   * This converts a {@link SearchDocument} into an {@link BradatoPrincipal}.
   * 
   * @param doc The {@link SearchDocument}
   * @return The converted {@link BradatoPrincipal}
   */
  public static BradatoPrincipal convertDocumentToPrincipal(SearchDocument doc) {
    // Missing fields become null in the principal.
    String realmId = getFirstValue(doc, "security.realmid");
    String principalId = getFirstValue(doc, "security.principalid");
    String principalName = getFirstValue(doc, "security.principalname");
    String principalType = getFirstValue(doc, "security.principaltype");

    BradatoPrincipal prin = new BradatoPrincipal(realmId, principalId, principalName,
        BradatoPrincipal.PrincipalType.fromExternal(principalType));

    // Each value is split at its last colon into a realm and a principal id. For example, "r:x:42"
    // gives realm "r:x" and id "42". Values without a colon are skipped.
    SearchField read = doc.getField("security.read");
    if (read != null) {
      for (SearchFieldValue value : read)
      {
        String uniqueid = value.stringValue();
        int lastIndexOf = StringUtils.lastIndexOf(uniqueid, ':');
        if (lastIndexOf > -1)
        {
          String realmid = uniqueid.substring(0, lastIndexOf);
          String prinid = uniqueid.substring(lastIndexOf + 1, uniqueid.length());

          prin.addGroupMembership(new BradatoGroupMembership(prin.getPrincipalKey(), new BradatoPrincipalKey(
              realmid, prinid)));
        }
      }
    }
    return prin;
  }

  /**
   * This converts a <code>principal</code> XML {@link Element} into an {@link BradatoPrincipal}.
   * 
   * @param userEl The {@link Element} to convert
   * @return The converted {@link BradatoPrincipal}
   */
  public static BradatoPrincipal deserializePrincipalFromXml(Element userEl) {
    return new BradatoPrincipalConverter().unmarshal(new Dom4JReader(userEl), null);
  }

  /**
   * Simple check to see if this document is a member of the principals table.
   * 
   * @param doc The doc to check
   * @return True if it belongs to a principals table, false otherwise
   */
  public static boolean isPrincipalDocument(SearchDocument doc) {
    // A null document is reported as not a principal.
    if (doc == null) return false;

    SearchField f = doc.getField("table");
    // Only the first table value is compared.
    return (f != null && f.size() != 0 && "AIE.principals".equals(f.getFirstValue()
        .stringValue()));
  }

  /**
   * Creates a basic ingest document that represents the specified principal.
   * 
   * @param principal The {@link BradatoPrincipal}.
   * @return the ingest document
   */
  public static final IngestDocument createIngestDocument(BradatoPrincipal principal) {
    // The document id is the principal guid in lower case. A principal without a key or guid
    // throws here.
    String docId = principal.getPrincipalKey().getGuid().toLowerCase();
    IngestDocument prinDoc = new IngestDocument(docId);
    prinDoc.setPrincipal(principal);
    return prinDoc;
  }
}
