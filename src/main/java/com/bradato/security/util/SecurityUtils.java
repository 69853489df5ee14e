/*
 * Helpers that parse an ACL report from an XML string and build principals from a search document
 * or an XML element. deserializeAclFromString parses the XML into an AclReport and logs every
 * fatal error before throwing. It logs non-fatal errors and warnings and carries on. It also
 * throws when the report holds no ACL. convertDocumentToPrincipal reads four identity fields and
 * adds one group membership for each colon-bearing value of "security.principal.guid".
 */
package com.bradato.security.util;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.SecurityError;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchField;
import com.bradato.sdk.search.SearchFieldValue;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.security.api.objreport.AclReport;
import com.bradato.security.api.objreport.ErrorReport;
import com.bradato.util.BradatoLogger;
import com.bradato.util.StringUtils;
import com.bradato.util.XMLUtils;
import com.bradato.util.serialization.security.BradatoPrincipalConverter;
import com.thoughtworks.xstream.io.xml.Dom4JReader;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Provides various utility methods for working with ACLs and principals
 *
 */
public class SecurityUtils { 
  private static BradatoLogger log=BradatoLogger.getLogger("com.bradato.security.util.SecurityUtils");

  public static BradatoAcl deserializeAclFromString(final String strAclReport, String resourceId) throws BradatoException {
    Document aclReportDom;
    try {
      // A parse failure is rethrown with the raw input string in its message.
      aclReportDom = XMLUtils.createDocument(strAclReport);
    } catch (DocumentException ex) {
      throw new BradatoException(SecurityError.ERROR, ex,
          "Unable to parse ACL from string: '%s'.", strAclReport);
    }
    
    AclReport aclReport = AclReport.fromXml(aclReportDom);
    // All fatal messages are logged first, so the log keeps each one even though only a single
    // exception naming the resource id is thrown.
    if (aclReport.hasFatalErrors()) {
      List<ErrorReport.Error> fatals = aclReport.getFatalErrors();
      for (ErrorReport.Error fatal : fatals) {
        log.error(SecurityError.ERROR, fatal.getMessage());
      }
      throw new BradatoException(SecurityError.ERROR,
          "ACL-related error(s) occurred, resource ID='%s'.", resourceId);
    }
    // Non-fatal errors and warnings are logged at warn level and don't stop processing.
    if (aclReport.hasNonFatalErrors()) {
      List<ErrorReport.Error> errors = aclReport.getNonFatalErrors();
      for (ErrorReport.Error error : errors) {
        log.warn(SecurityError.ERROR, error.getMessage());
      }
    }
    if (aclReport.hasWarnings()) {
      List<ErrorReport.Error> warnings = aclReport.getWarnings();
      for (ErrorReport.Error warn : warnings) {
        log.warn(SecurityError.ERROR, warn.getMessage());
      }
    }

    // Even a report with no errors counts as a failure if it carries no ACL.
    if (!aclReport.hasAcl()) {
      throw new BradatoException(SecurityError.ERROR,
          "ACL operation failed. Resource ID='%s'.", resourceId);
    }
    return aclReport.getAcl();
  }

  /**
   * This converts an {@link SearchFieldValue} into a {@link String}.
   * 
   * @param value The {@link SearchFieldValue} to convert
   * @return The converted {@link String}, or null
   */
  private static String toString(SearchFieldValue value) {
    return value != null ? value.stringValue() : null;
  }

  /**
   * This converts a {@link SearchDocument} into an {@link BradatoPrincipal}.
   * 
   * @param doc The {@link SearchDocument}
   * @return The converted {@link BradatoPrincipal}
   */
  public static BradatoPrincipal convertDocumentToPrincipal(SearchDocument doc) {
    // A missing field yields null through toString, and the values are passed to the principal as
    // they are.
    String realmId = toString(doc.getFirstValue("security.realmid"));
    String principalId = toString(doc.getFirstValue("security.principalid"));
    String principalName = toString(doc.getFirstValue("security.principalname"));
    String principalType = toString(doc.getFirstValue("security.principaltype"));

    BradatoPrincipal prin = new BradatoPrincipal(realmId, principalId, principalName,
        BradatoPrincipal.PrincipalType.fromExternal(principalType));

    // Each value is split around the colon index: "realm1:user7" gives realm "realm1" and id
    // "user7". Values with no colon are skipped.
    SearchField read = doc.getField("security.principal.guid");
    if (read != null) {
      for (SearchFieldValue value : read)
      {
        String uniqueid = value.stringValue();
        int lastIndexOf = StringUtils.lastIndexOf(uniqueid, ':');
        if (lastIndexOf > -1)
        {
          String realmid = uniqueid.substring(0, lastIndexOf);
          String prinid = uniqueid.substring(lastIndexOf + 1, uniqueid.length());

          // The new principal's own key is the member side and the parsed key is the group side.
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
    // Unmarshals with a null context and a reader positioned on the given element.
    return new BradatoPrincipalConverter().unmarshal(new Dom4JReader(userEl), null);
  }

}
