/*
 * Tests the content security feature end to end on a started platform: most tests start it with
 * contentSecurity attributes plus extra configuration, feed the example reports and principals,
 * then search as different users and query the principals and content security APIs. The @After
 * method stops whatever platform a test started. Results are compared as sets of document ids, or
 * as ordered lists of principal names, so result order is part of what is asserted where lists are
 * compared.
 */
package com.bradato.security;

import static com.bradato.security.SecurePlatform.feedExample;
import static com.bradato.security.SecurePlatform.group;
import static com.bradato.security.SecurePlatform.ids;
import static com.bradato.security.SecurePlatform.searchReports;
import static com.bradato.security.SecurePlatform.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.admin.api.ContentSecurityApi;
import com.bradato.app.Bradato;
import com.bradato.app.config.Configuration;
import com.bradato.configuration.features.core.Index;
import com.bradato.configuration.features.core.ZoneModel;
import com.bradato.configuration.features.security.ContentSecurity;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.ConfigurationError;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.error.SecurityError;
import com.bradato.sdk.ingest.BulkUpdate;
import com.bradato.sdk.ingest.Commit;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.BooleanOrQuery;
import com.bradato.sdk.search.query.JoinClause;
import com.bradato.sdk.search.query.JoinMode;
import com.bradato.sdk.search.query.JoinQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoAclEntry;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipalAlias;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.security.api.PrincipalsApi;
import com.bradato.security.api.impl.ContentSecurityApiImpl;
import com.bradato.security.config.feature.contentsecurity.ContentSecurityFeature;
import com.bradato.security.model.FullSecurityModelImpl;
import com.bradato.security.transformer.ingest.ProcessSecureDocument;
import com.bradato.security.util.PrincipalsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Content security and principals through the platform stand-in, as the platform joins the module's parts.
 */
public class ContentSecurityTest {

    /**
     * Attribute text selecting the model class; tests append further attributes after it.
     */
    private static final String SECURED = "class=\"" + SecurePlatform.MODEL + "\"";
    private static final BradatoPrincipal ALICE = user("alice");

    /**
     * Kept in a field so stop() can shut the platform down even when an assertion fails; tests
     * that start nothing leave it null.
     */
    private Bradato platform;

    @After
    public void stop() {
        if (platform != null) {
            platform.stop();
        }
    }

    /**
     * The field is assigned before the example feed, so a failing feed still leaves a platform for
     * stop() to close.
     */
    private Bradato startExample(String attributes, String extra) throws Exception {
        platform = SecurePlatform.start(attributes, extra);
        feedExample(platform);
        return platform;
    }

    /**
     * The feature places its component first in the ingest, search and defaultResponse workflows,
     * names each one after the model bean plus a suffix, and gives the ingest component the same
     * model instance.
     */
    @Test
    public void featureInsertsSecureComponentsAndAdmins() throws Exception {
        startExample(SECURED, "");
        Configuration cfg = platform.getConfiguration();
        FullSecurityModelImpl model = (FullSecurityModelImpl) cfg.getApplicationContext().getBean("contentSecurityModelSingletonBean");
        assertEquals("contentSecurityModelSingletonBean-ingest", cfg.getWorkflow("ingest").getStages().get(0).getName());
        assertEquals("contentSecurityModelSingletonBean-search", cfg.getWorkflow("search").getStages().get(0).getName());
        assertEquals("contentSecurityModelSingletonBean-response", cfg.getWorkflow("defaultResponse").getStages().get(0).getName());
        assertSame(model, ((ProcessSecureDocument) platform.getComponent("contentSecurityModelSingletonBean-ingest")).getContentSecurityModel());
        assertNotNull(cfg.getSchema("default").getField("security.read"));
        assertTrue(cfg.getApplicationContext().getBean("contentSecurityApi") instanceof ContentSecurityApiImpl);
        // contentSecurity's own principals and the adminUsers feature both make admins
        assertTrue(cfg.getSecurityInfo().isAdminUser(user("root")));
        assertTrue(cfg.getSecurityInfo().isAdminUser(user("admin")));
        // A user named by neither source is not an admin.
        assertFalse(cfg.getSecurityInfo().isAdminUser(ALICE));
    }

    @Test
    public void featureErrorPaths() throws Exception {
        // An unknown model class fails at start with CLASS_NOT_FOUND.
        expectStartError("class=\"com.bradato.NoSuchModel\"", ConfigurationError.CLASS_NOT_FOUND);
        try {
            // A missing response workflow comes out wrapped in a BradatoRuntimeException whose
            // cause carries WORKFLOW_DOES_NOT_EXIST.
            SecurePlatform.start(SECURED + " secureResponseWorkflow=\"noSuchWorkflow\"", "");
            fail("missing workflow accepted");
        } catch (BradatoRuntimeException e) {
            assertEquals(PlatformError.WORKFLOW_DOES_NOT_EXIST, ((BradatoException) e.getCause()).getErrorCode());
        }
        // The feature is applied to an empty Configuration, which has no schema for the secured
        // index "index", so SCHEMA_DOES_NOT_EXIST is expected.
        ContentSecurity cs = new ContentSecurity();
        cs.setClazz(SecurePlatform.MODEL);
        cs.setSecuredIndex("index");
        try {
            new ContentSecurityFeature().modifyFeatures(cs, null, new Configuration());
            fail("missing schema accepted");
        } catch (BradatoException e) {
            assertEquals(ConfigurationError.SCHEMA_DOES_NOT_EXIST, e.getErrorCode());
        }
    }

    /**
     * The code is taken as Object so that an error code of any enum can be compared.
     */
    private void expectStartError(String attributes, Object code) throws Exception {
        try {
            SecurePlatform.start(attributes, "");
            fail("started with " + attributes);
        } catch (BradatoException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void userSeesOnlyWhatGrantsReachThroughNestedGroups() throws Exception {
        startExample(SECURED, "");
        // As alice, only the documents her grants reach are returned.
        QueryResponse resp = searchReports(platform, ALICE);
        // d1 to the outer group, d4 to alice by name, d5 to staff by AssignReadAcl; d2 denies staff; d3 has no ACL
        assertEquals(new HashSet<String>(Arrays.asList("d1", "d4", "d5")), ids(resp));
        // The security.read field is not returned to the searching user.
        assertNull(resp.getDocuments().get(0).getField("security.read"));
        // the response carries the user's own query again, not the access-control join
        assertEquals("report", ((com.bradato.sdk.search.query.QueryString) resp.getQueryRequest().getQuery()).getQueryString());
        // bob is reached only through the outer group, so he sees d1 alone.
        assertEquals(new HashSet<String>(Arrays.asList("d1")), ids(searchReports(platform, user("bob"))));

        // admin sees all five reports, including d2, whose deny field holds "corp:staff" in
        // realm:principal form.
        QueryResponse admin = searchReports(platform, user("admin"));
        assertEquals(5, admin.getTotalRows());
        for (SearchDocument doc : admin.getDocuments()) {
            if (doc.getId().equals("d2")) {
                assertEquals("corp:staff", doc.getFirstValue("security.denyread").stringValue());
            }
        }
        // Without allowUnsecuredDocuments, an anonymous search is refused and a search with no
        // principal at all fails with its own code.
        expectSearchError(BradatoPrincipal.ANONYMOUS_USER, SecurityError.ANONYMOUS_DISALLOWED);
        expectSearchError(null, SecurityError.NO_PRINCIPAL_SPECIFIED);
    }

    private void expectSearchError(BradatoPrincipal principal, Object code) {
        try {
            searchReports(platform, principal);
            fail("searched as " + principal);
        } catch (BradatoException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void anonymousSeesDocumentsWithoutAclWhenAllowed() throws Exception {
        // With unsecured documents allowed, anonymous and missing principals both see only d3,
        // which has no ACL, and alice gains d3 on top of her grants.
        startExample(SECURED + " allowUnsecuredDocuments=\"true\"", "");
        assertEquals(new HashSet<String>(Arrays.asList("d3")), ids(searchReports(platform, BradatoPrincipal.ANONYMOUS_USER)));
        assertEquals(new HashSet<String>(Arrays.asList("d3")), ids(searchReports(platform, null)));
        assertEquals(new HashSet<String>(Arrays.asList("d1", "d3", "d4", "d5")), ids(searchReports(platform, ALICE)));
    }

    @Test
    public void reFeedReplacesMembershipsAndDeleteRemovesThePrincipal() throws Exception {
        startExample(SECURED, "");
        // alice is fed again with no membership elements, which replaces her earlier memberships.
        platform.feed("ingestXmlPrincipals", SecurePlatform.xml("u1", "<user id=\"alice@corp\" name=\"Alice\"/>"));
        // no longer in staff: d2 is no longer denied, d1 and d5 are no longer granted
        assertEquals(new HashSet<String>(Arrays.asList("d2", "d4")), ids(searchReports(platform, ALICE)));

        // Deleting alice through ingestPrincipals removes her principal, and she then loses even
        // d4, which granted her by name.
        IngestDocument delete = PrincipalsUtils.createIngestDocument(user("alice"));
        delete.setMode(DocumentMode.DELETE);
        platform.feed("ingestPrincipals", delete);
        ContentSecurityApi api = platform.getConfiguration().getApplicationContext().getBean(ContentSecurityApi.class);
        assertNull(api.searchForPrincipal("corp", "alice"));
        assertTrue(ids(searchReports(platform, ALICE)).isEmpty());
    }

    @Test
    public void commitResetsTheNameCacheAndPartialUpdatesKeepTheAcl() throws Exception {
        startExample(SECURED, "");
        FullSecurityModelImpl model = platform.getConfiguration().getApplicationContext().getBean(FullSecurityModelImpl.class);
        // d4's ACL named alice by name only: her key was looked up once and cached
        assertEquals(1, model.getPrincipalIdCurrentCacheSize());
        // A Commit sent down the ingest workflow empties the name cache.
        platform.send("ingest", new Commit());
        assertEquals(0, model.getPrincipalIdCurrentCacheSize());

        // A partial update that changes only the title keeps d1's ACL, so both alice and bob still
        // see it.
        IngestDocument partial = new IngestDocument("d1");
        partial.setMode(DocumentMode.PARTIAL);
        partial.setField("title", "report d1 revised");
        platform.feed("ingest", partial);
        assertTrue(ids(searchReports(platform, ALICE)).contains("d1"));
        assertFalse(ids(searchReports(platform, user("bob"))).isEmpty());
    }

    @Test
    public void misconfiguredAssignReadAclFailsMatchingDocuments() throws Exception {
        startExample(SECURED, "");
        // Through the misconfigured workflow, d6 with "public" is not indexed while d7 with
        // "internal" is, so admin, who sees all, finds d7 but not d6.
        platform.feed("feedBroken", SecurePlatform.doc("d6", "public"), SecurePlatform.doc("d7", "internal"));
        assertEquals(new HashSet<String>(Arrays.asList("d1", "d2", "d3", "d4", "d5", "d7")), ids(searchReports(platform, user("admin"))));
    }

    @Test
    public void xmlPrincipalsWithAliasAndBadInput() throws Exception {
        startExample(SECURED, "");
        platform.feed("ingestXmlPrincipals", SecurePlatform.xml("x1", "<robot id=\"r2@corp\"/>"),
                SecurePlatform.xml("x2", "<user id=\"nobody\"/>"));
        // the alias is stored both ways
        assertEquals(1, principalDocs(new PhraseQuery(".id", "grpmem:ldap:a.smith&corp:alice")).size());
        assertEquals(1, principalDocs(new PhraseQuery(".id", "grpmem:corp:alice&ldap:a.smith")).size());
        // bad tag and bad id are dropped
        assertEquals(4, principalDocs(new PhraseQuery("table", "AIE.principals")).size());
        // PrincipalsUtils' graph clause reaches alice and both her groups
        List<String> names = new ArrayList<String>();
        // The graph clause is given "Corp" and "ALICE" in other case and still reaches alice.
        for (SearchDocument doc : principalDocs(PrincipalsUtils.createPrincipalGraphClause("Corp", "ALICE"))) {
            // The graph result can hold documents other than principals, so only principal
            // documents are turned into names.
            if (PrincipalsUtils.isPrincipalDocument(doc)) {
                names.add(PrincipalsUtils.convertDocumentToPrincipal(doc).getName());
            }
        }
        assertEquals(new HashSet<String>(Arrays.asList("Alice", "Staff", "Everyone")), new HashSet<String>(names));

        // a membership whose group lacks the realm is skipped, and the user is kept
        platform.feed("ingestXmlPrincipals", SecurePlatform.xml("x3",
                "<user id=\"carol@corp\" name=\"Carol\"><membership principal=\"carol@corp\" group=\"staff\"/></user>"));
        // carol is stored under her principal id even though her membership is skipped.
        assertEquals(1, principalDocs(new PhraseQuery(".id", "prin:corp:carol")).size());
        // deleting the alias removes it both ways
        IngestDocument alias = new IngestDocument("alias");
        // The alias to delete is built as the same pair of keys, in DELETE mode.
        alias.setGroupMembership(new BradatoPrincipalAlias(new BradatoPrincipalKey("corp", "alice"), new BradatoPrincipalKey("ldap", "a.smith")));
        alias.setMode(DocumentMode.DELETE);
        platform.feed("ingestPrincipals", alias);
        assertTrue(principalDocs(new BooleanOrQuery(new PhraseQuery(".id", "grpmem:ldap:a.smith&corp:alice"),
                new PhraseQuery(".id", "grpmem:corp:alice&ldap:a.smith"))).isEmpty());
    }

    @Test
    public void principalWorkflowKeepsToThePrincipalsZone() throws Exception {
        startExample(SECURED, "");
        // A document with no principal fed to ingestPrincipals is still stored in the principals
        // index and found by its id.
        platform.feed("ingestPrincipals", new IngestDocument("plain"));
        assertEquals(1, principalDocs(new PhraseQuery(".id", "plain")).size());
        // A bulk delete for d1 sent through ingestPrincipals does not reach the content index:
        // alice still sees d1.
        BulkUpdate deleteD1 = new BulkUpdate();
        deleteD1.setDocumentMode(DocumentMode.DELETE);
        deleteD1.setQuery(new PhraseQuery(".id", "d1"));
        platform.send("ingestPrincipals", deleteD1);
        assertTrue(ids(searchReports(platform, ALICE)).contains("d1"));
    }

    /**
     * Searches the principals workflow with 100 rows, more than any count these tests expect.
     */
    private List<SearchDocument> principalDocs(Query query) throws BradatoException {
        QueryRequest req = new QueryRequest(query);
        req.setRows(100);
        return platform.search("searchPrincipals", req).getDocuments();
    }

    @Test
    public void principalsApi() throws Exception {
        startExample(SECURED, "");
        PrincipalsApi api = platform.getConfiguration().getApplicationContext().getBean(PrincipalsApi.class);
        BradatoPrincipalKey alice = new BradatoPrincipalKey("corp", "alice");
        BradatoPrincipalKey staff = new BradatoPrincipalKey("corp", "staff");
        BradatoPrincipalKey everyone = new BradatoPrincipalKey("corp", "everyone");

        // A wildcard query matches by name; with faceting on, all four principals come back in
        // name order.
        assertEquals(Arrays.asList("Alice"), names(api.searchPrincipals("ali*", 0, 10)));
        assertEquals(Arrays.asList("Alice", "Bob", "Everyone", "Staff"), names(api.searchPrincipals("*", 0, 10, true)));
        // Only direct parents are listed: staff, not everyone, which hasParentGroup below still
        // reaches.
        assertEquals(Arrays.asList("Staff"), names(api.getParentGroups(alice, null, 0, 10, true)));
        assertEquals(Arrays.asList("Bob", "Staff"), names(api.getMembersOfGroup(everyone, null, 0, 10, true)));
        // The filter query limits everyone's members to groups.
        assertEquals(Arrays.asList("Staff"), names(api.getMembersOfGroup(everyone, new PhraseQuery("security.principaltype", "GROUP"), 0, 10, true)));
        assertEquals("Alice", api.getPrincipalByKey(alice).getName());
        // An unknown key gives null rather than an error.
        assertNull(api.getPrincipalByKey(new BradatoPrincipalKey("corp", "nobody")));
        // Facets over the principal name field cover alice and every group she reaches.
        assertEquals(new HashSet<String>(Arrays.asList("Alice", "Staff", "Everyone")),
                new HashSet<String>(api.getPrincipalFacets(alice, "security.principalname")));
        assertTrue(api.hasParentGroup(alice, everyone));
        assertTrue(api.hasParentGroup(alice, staff));
        // bob is in everyone, not in staff, so staff is no parent of his.
        assertFalse(api.hasParentGroup(new BradatoPrincipalKey("corp", "bob"), staff));

        // loop1 and loop2 are each other's parent; the search below must still return false and
        // not run forever.
        platform.feed("ingestXmlPrincipals",
                SecurePlatform.xml("g3", "<group id=\"loop1@corp\"><membership principal=\"loop1@corp\" group=\"loop2@corp\"/></group>"),
                SecurePlatform.xml("g4", "<group id=\"loop2@corp\"><membership principal=\"loop2@corp\" group=\"loop1@corp\"/></group>"));
        // a membership cycle ends the search
        assertFalse(api.hasParentGroup(new BradatoPrincipalKey("corp", "loop1"), staff));
    }

    @Test
    public void contentSecurityApi() throws Exception {
        startExample(SECURED, "");
        ContentSecurityApi api = platform.getConfiguration().getApplicationContext().getBean(ContentSecurityApi.class);
        // Only the configured secured index reports AIE_SECURED; any other name is unsecured.
        assertEquals(ContentSecurityApi.SecuredState.AIE_SECURED, api.getSecuredState("index"));
        assertEquals(ContentSecurityApi.SecuredState.UNSECURED, api.getSecuredState("other"));
        assertEquals(Arrays.asList("Everyone", "Staff"), names(api.searchForGroups(0, 10, true)));
        assertEquals(Arrays.asList("Alice", "Bob"), names(api.searchForUsers(0, 10, true)));
        // Group GUIDs are passed in realm:principal form.
        assertEquals(Arrays.asList("Bob", "Staff"), names(api.searchForMembersOfGroup("corp:everyone", 0, 10, true)));
        assertEquals(Arrays.asList("Everyone"), names(api.searchForParentGroups("corp:staff", 0, 10, true)));
        assertEquals(Arrays.asList("Alice"), names(api.searchForPrincipals("Alice", 0, 10, true)));
        // A fielded query restricts the search to the principal name field.
        assertEquals(Arrays.asList("Bob"), names(api.searchForPrincipals("security.principalname:bob", 0, 10, true)));
        assertEquals("Bob", api.searchForPrincipal("corp", "bob").getName());
        // False because this start did not allow unsecured documents.
        assertFalse(api.allowsAnonymousAccessToUnsecuredDocuments());

        // d2's ACL yields its allow entry for alice first, then its deny entry for staff.
        Iterator<BradatoAclEntry> acl = api.getAclForDocument("d2").iterator();
        BradatoAclEntry allow = acl.next();
        BradatoAclEntry deny = acl.next();
        assertEquals("Alice", allow.getBradatoPrincipal().getName());
        assertTrue(deny.isNegative());
        assertEquals("Staff", deny.getBradatoPrincipal().getName());
        // no principal document for the anonymous GUID: the entry is made from the field value
        BradatoAcl anonymous = api.getAclForDocument("d3");
        assertEquals("anonymous", anonymous.iterator().next().getBradatoPrincipal().getPrincipalId());

        // An API with no model gives empty lists and nulls, and a null Boolean for anonymous
        // access.
        ContentSecurityApiImpl noModel = new ContentSecurityApiImpl();
        assertTrue(noModel.searchForGroups(0, 10, true).isEmpty());
        assertNull(noModel.searchForPrincipal("corp", "bob"));
        assertNull(noModel.getAclForDocument("d2"));
        assertNull(noModel.allowsAnonymousAccessToUnsecuredDocuments());
    }

    @Test
    public void groupsKeptWithPrincipalAndRealmsRemapped() throws Exception {
        // The extra map bean "realms" maps realm LDAP to corp, and persistGroupsWithPrincipal
        // keeps memberships on the principal documents.
        startExample(SECURED + " persistGroupsWithPrincipal=\"true\" realmMappingBeanName=\"realms\"",
                "<map name=\"realms\"><entry key=\"LDAP\" value=\"corp\"/></map>");
        platform.feed("ingestXmlPrincipals", SecurePlatform.xml("u3",
                "<user id=\"carol@LDAP\" name=\"Carol\"><membership principal=\"carol@LDAP\" group=\"staff@LDAP\"/></user>"),
                SecurePlatform.xml("g3", "<group id=\"team@corp\" name=\"Team\"><membership principal=\"team@corp\" group=\"staff@corp\"/></group>"));
        ContentSecurityApi api = platform.getConfiguration().getApplicationContext().getBean(ContentSecurityApi.class);
        // carol, fed as carol@LDAP, is found under realm corp.
        assertEquals("Carol", api.searchForPrincipal("corp", "carol").getName());
        // neither the group itself nor another member of its parent is a parent or a member
        assertEquals(Arrays.asList("Staff"), names(api.searchForParentGroups("corp:carol", 0, 10, true)));
        assertEquals(Arrays.asList("Everyone"), names(api.searchForParentGroups("corp:staff", 0, 10, true)));
        // staff's members now include the user carol and the group team.
        assertEquals(Arrays.asList("Alice", "Carol", "Team"), names(api.searchForMembersOfGroup("corp:staff", 0, 10, true)));
        // no association documents: the memberships are values of the principal documents
        assertTrue(principalDocs(new PhraseQuery("table", "AIE.prinassociations")).isEmpty());
        // carol reaches d1 and d5 through staff, while d2 denies staff and d4 names only alice.
        assertEquals(new HashSet<String>(Arrays.asList("d1", "d5")), ids(searchReports(platform, user("carol"))));
        // bob, whose document holds the group's GUID, is no direct entry of d1's ACL
        assertEquals(Arrays.asList("Everyone"), names(aclPrincipals(api.getAclForDocument("d1"))));
    }

    @Test
    public void noOpModelLeavesTheIndexUnsecured() throws Exception {
        // The no-op model is configured, and only two plain documents are fed.
        platform = SecurePlatform.start("class=\"com.bradato.security.model.NoOpSecurityModelImpl\"", "");
        platform.feed("feedContent", SecurePlatform.doc("d1", null, SecurePlatform.acl(group("staff"), false)),
                SecurePlatform.doc("d2", null));
        ContentSecurityApi api = platform.getConfiguration().getApplicationContext().getBean(ContentSecurityApi.class);
        assertEquals(ContentSecurityApi.SecuredState.UNSECURED, api.getSecuredState("index"));
        // The search workflow gets no secure stage.
        assertTrue(platform.getConfiguration().getWorkflow("search").getStages().isEmpty());
        QueryResponse resp = searchReports(platform, null);
        // With no principal, both documents are found, d1's ACL is not applied, and no security
        // field is stored.
        assertEquals(new HashSet<String>(Arrays.asList("d1", "d2")), ids(resp));
        assertNull(resp.getDocuments().get(0).getField("security.read"));
    }

    @Test
    public void sqlVirtualTableZoneIsOpenOnlyThroughASafeJoin() throws Exception {
        // A row in the SQL virtual table zone shares d1's title; searching as alice, only the join
        // whose clause reads d1 alone returns it, while the clause that also reaches the zone and
        // the plain zone query both return nothing.
        startExample(SECURED, "");
        IngestDocument row = new IngestDocument("row1");
        row.setZone("aisql/virtual_tables");
        row.setField("title", "report d1");
        platform.feed("ingest", row);
        Query zone = new PhraseQuery(".zone", "aisql/virtual_tables");
        JoinQuery safe = new JoinQuery(zone);
        safe.add(new JoinClause(new PhraseQuery(".id", "d1"), JoinMode.INNER, "title", "title"));
        JoinQuery unsafe = new JoinQuery(zone);
        // the clause may not reach into the zone as well
        unsafe.add(new JoinClause(new BooleanOrQuery(new PhraseQuery(".id", "d1"), zone), JoinMode.INNER, "title", "title"));
        for (Query query : new Query[] {safe, unsafe, new PhraseQuery(".zone", "aisql/virtual_tables")}) {
            QueryRequest req = new QueryRequest(query);
            req.setPrincipal(ALICE);
            assertEquals(query == safe ? 1 : 0, platform.search("search", req).getTotalRows());
        }
    }

    @Test
    public void partitionedIndexBroadcastsThePrincipalsZone() throws Exception {
        // The partition count is a placeholder resolved from a system property, set to 2 before
        // modifyIndexModel runs.
        Index index = new Index();
        index.setName("index");
        index.setPartitionSet(new Index.PartitionSet());
        index.getPartitionSet().setSize("${test.partitions}");
        System.setProperty("test.partitions", "2");
        ContentSecurity cs = new ContentSecurity();
        cs.setIndexRoutingModifierClass("com.bradato.security.config.feature.contentsecurity.ContentSecurityFeature");
        new ContentSecurityFeature().modifyIndexModel(index, cs, new Configuration());
        // Two routes are added; the first broadcasts the principals zone to every partition, and
        // the last zone added is hidden.
        assertEquals(2, index.getRoutes().size());
        assertEquals("true", index.getRoutes().get(0).getBroadcast());
        assertEquals("security/principals", index.getRoutes().get(0).getFilter().get(0).getValue());
        ZoneModel zone = index.getZones().get(index.getZones().size() - 1);
        assertEquals("true", zone.getProperty("hidden"));

        // Routes are cleared first, so the empty list shows that a single partition adds no route.
        index.getPartitionSet().setSize("1");
        index.getRoutes().clear();
        new ContentSecurityFeature().modifyIndexModel(index, cs, new Configuration());
        assertTrue(index.getRoutes().isEmpty());
    }

    /**
     * Collects the principals of the ACL entries in iteration order.
     */
    private static List<BradatoPrincipal> aclPrincipals(BradatoAcl acl) {
        List<BradatoPrincipal> principals = new ArrayList<BradatoPrincipal>();
        for (BradatoAclEntry entry : acl) {
            principals.add(entry.getBradatoPrincipal());
        }
        return principals;
    }

    /**
     * Keeps the order of the list so that assertions can compare names position by position.
     */
    private static List<String> names(List<BradatoPrincipal> principals) {
        List<String> names = new ArrayList<String>();
        for (BradatoPrincipal p : principals) {
            names.add(p.getName());
        }
        return names;
    }
}
