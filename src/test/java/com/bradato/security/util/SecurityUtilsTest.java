/*
 * Checks with JUnit 4 how ACL reports are read into an ACL, and how principal search documents and
 * principal XML become principals. It also checks how a principal becomes an ingest document, and
 * how a realm id map rewrites realms in a document's principal and ACL. The first two tests wrap
 * the shared ACL string in report markup. The principal-document test builds its search fields
 * through the field helper at the end.
 */
package com.bradato.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchField;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoAclEntry;
import com.bradato.sdk.security.BradatoPermission;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.util.XMLUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

/**
 * ACL report parsing, principal conversions and realm remapping.
 */
public class SecurityUtilsTest {

    /**
     * Two entries. The first grants read to the group corp:staff. The second is negative for the
     * user corp:eve and has no permissions attribute.
     */
    private static final String ACL = "<acl><entry permissions=\"read\"><principal realm=\"corp\" id=\"staff\" type=\"GROUP\"/></entry>"
            + "<entry negative=\"true\"><principal realm=\"corp\" id=\"eve\" type=\"USER\"/></entry></acl>";

    @Test
    public void aclReportGivesTheAclAndToleratesWarnings() throws Exception {
        // Beside the ACL, the errors element holds a warning and an error. The test expects both
        // to be tolerated; only a fatal child, in the next test, must make the call throw.
        BradatoAcl acl = SecurityUtils.deserializeAclFromString(
                "<report>" + ACL + "<errors><warning>slow</warning><error>partial</error></errors></report>", "doc1");
        // Entries are expected in document order, allow then deny, and the later hasNext check
        // pins the count at exactly two.
        Iterator<BradatoAclEntry> it = acl.iterator();
        BradatoAclEntry allow = it.next();
        BradatoAclEntry deny = it.next();
        assertFalse(it.hasNext());
        // The guid joins realm and id with a colon: realm corp and id staff give corp:staff.
        assertEquals("corp:staff", allow.getBradatoPrincipal().getPrincipalKey().getGuid());
        assertFalse(allow.isNegative());
        assertTrue(allow.checkPermission(BradatoPermission.READ));
        assertTrue(deny.isNegative());
        assertEquals("eve", deny.getBradatoPrincipal().getPrincipalId());
    }

    @Test
    public void aclReportFailsOnFatalErrorMissingAclOrBadXml() {
        // The three reports are: a valid ACL with a fatal error, a report with only a warning and
        // no acl element, and an unclosed acl tag that is not well-formed XML.
        String[] bad = {"<report>" + ACL + "<errors><fatal>no access</fatal></errors></report>",
            "<report><errors><warning>only a warning</warning></errors></report>", "<acl>"};
        for (String report : bad) {
            try {
                SecurityUtils.deserializeAclFromString(report, "doc1");
                // The AssertionError from fail is not a BradatoException, so it escapes the catch
                // and any accepted report fails the test.
                fail("accepted " + report);
            } catch (BradatoException expected) {
                // the resource is dropped by the caller
            }
        }
    }

    @Test
    public void searchDocumentsBecomePrincipalsWithTheirMemberships() {
        SearchDocument doc = new SearchDocument("prin:corp:bob", "security/principals");
        doc.addField(field("security.realmid", "corp"));
        doc.addField(field("security.principalid", "bob"));
        doc.addField(field("security.principalname", "Bob"));
        doc.addField(field("security.principaltype", "USER"));
        doc.addField(field("security.principal.guid", "corp:bob"));
        // Two read values. PrincipalsUtils keeps only one membership (see the size check below),
        // so the value without a colon gives no membership there.
        doc.addField(field("security.read", "ldap:x:staff", "nocolon"));
        doc.addField(field("table", "AIE.principals"));

        BradatoPrincipal fromSecurityUtils = SecurityUtils.convertDocumentToPrincipal(doc);
        assertEquals(new BradatoPrincipalKey("corp", "bob"), fromSecurityUtils.getPrincipalKey());
        assertEquals("Bob", fromSecurityUtils.getName());
        assertTrue(fromSecurityUtils.isUser());
        // The two converters are expected to differ here: SecurityUtils' first membership has the
        // principal's own guid, corp:bob, as its group key, while PrincipalsUtils builds its
        // membership from ldap:x:staff.
        assertEquals("corp:bob", fromSecurityUtils.getGroupMemberships().get(0).getGroupKey().getGuid());

        BradatoPrincipal fromPrincipalsUtils = PrincipalsUtils.convertDocumentToPrincipal(doc);
        assertEquals(1, fromPrincipalsUtils.getGroupMemberships().size());
        // split at the last colon: the realm may hold colons
        assertEquals(new BradatoPrincipalKey("ldap:x", "staff"), fromPrincipalsUtils.getGroupMemberships().get(0).getGroupKey());
        // The negative document differs in both its collection and its lack of fields, so this
        // pair doesn't show which of the two decides.
        assertTrue(PrincipalsUtils.isPrincipalDocument(doc));
        assertFalse(PrincipalsUtils.isPrincipalDocument(new SearchDocument("d", "default")));
    }

    @Test
    public void principalXmlAndIngestDocument() throws Exception {
        // Realm and id are capitalised, Corp and Bob. Yet the assertion below requires equality
        // with a lowercase corp/bob principal that has no name or memberships. Equality must
        // therefore ignore case as well as name and memberships.
        BradatoPrincipal p = PrincipalsUtils.deserializePrincipalFromXml(XMLUtils.createDocument(
                "<principal realm=\"Corp\" id=\"Bob\" name=\"Bob B\" type=\"USER\"><membership realm=\"corp\" id=\"staff\"/></principal>")
                .getRootElement());
        assertEquals("Bob B", p.getName());
        assertEquals("corp:staff", p.getGroupMemberships().get(0).getGroupKey().getGuid());
        assertEquals(p, SecurityUtils.deserializePrincipalFromXml(XMLUtils.createDocument(
                "<principal realm=\"corp\" id=\"bob\" type=\"USER\"/>").getRootElement()));

        IngestDocument doc = PrincipalsUtils.createIngestDocument(p);
        // The id is the lowercase guid, corp:bob, even though the XML gave Corp and Bob.
        assertEquals("corp:bob", doc.getId());
        assertEquals(p, doc.getPrincipal());
    }

    @Test
    public void realmIdMapRemapsPrincipalMembershipsAndAclIgnoringCase() {
        Map<String, String> mapping = new HashMap<String, String>();
        mapping.put("OLD", "New");
        RealmIdMap map = new RealmIdMap(mapping);
        // The key was put as OLD but is found as old, while the value keeps its case, New.
        assertEquals("New", map.getMap().get("old"));

        IngestDocument doc = new IngestDocument("p");
        BradatoPrincipal user = new BradatoPrincipal("old", "bob", "Bob", BradatoPrincipal.PrincipalType.USER);
        // The membership's own realm Old is mixed case and should be remapped. The group key's
        // realm, other, has no mapping and must stay unchanged.
        user.addGroupMembership(new com.bradato.sdk.security.BradatoGroupMembership(
                new BradatoPrincipalKey("Old", "bob"), new BradatoPrincipalKey("other", "staff")));
        doc.setPrincipal(user);
        BradatoAcl acl = new BradatoAcl();
        acl.addEntry(new BradatoAclEntry(new BradatoPrincipal("old", "g", null, BradatoPrincipal.PrincipalType.GROUP),
                java.util.Collections.singletonList(BradatoPermission.READ), false));
        doc.setAcl(acl);

        // The assertions read the user and acl objects held before the call, so transform must
        // change them in place rather than replace them on the document.
        map.transform(doc);
        assertEquals("New", user.getRealmId());
        assertEquals("New", user.getGroupMemberships().get(0).getPrincipalKey().getRealmId());
        assertEquals("other", user.getGroupMemberships().get(0).getGroupKey().getRealmId());
        assertEquals("New", acl.iterator().next().getBradatoPrincipal().getRealmId());
    }

    /**
     * Adds the values in the order given; with no values the field is returned empty.
     */
    private static SearchField field(String name, String... values) {
        SearchField f = new SearchField(name);
        for (String v : values) {
            f.addValue(v);
        }
        return f;
    }

}
