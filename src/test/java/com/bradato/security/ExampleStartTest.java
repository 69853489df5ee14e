/*
 * Starts the platform from the default project, feeds the example through its connectors, and
 * opens a web server so the tests can call the principal, document, permission and hierarchy
 * endpoints over HTTP. The platform and server are static, built once in start and shared by every
 * test, so all tests read the same fed data. get sends a request as a given user through the
 * X-Bradato-User header, and body adds a 200 check. Two tests also drive the connectors directly:
 * the report file scanner through its Spring bean, and a directory scanner that they build and
 * reconfigure between runs.
 */
package com.bradato.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradato.admin.api.ContentSecurityApi;
import com.bradato.app.Bradato;
import com.bradato.app.Start;
import com.bradato.connector.UserDirectoryScanner;
import com.bradato.connector.visitor.history.H2History;
import com.bradato.example.DirectoryExportScanner;
import com.bradato.example.ReportAclFileScanner;
import com.bradato.sdk.client.ContentStoreClient;
import com.bradato.sdk.client.MemoryIngestionHistory;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.service.ServiceFactory;
import com.bradato.web.WebServer;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example fed through its connectors, and the debugging endpoints over HTTP.
 */
public class ExampleStartTest {

    /**
     * Set once in start and read by every test and by the run helper, which commits through it.
     */
    private static Bradato platform;
    private static WebServer web;

    @BeforeClass
    public static void start() throws Exception {
        platform = Bradato.start(new File(Start.DEFAULT_PROJECT));
        // Connectors run before the server starts, so every endpoint answers over data already
        // fed.
        Start.runConnectors(platform, true);
        // Built with port 0; get reads the real port back from getPort for each request.
        web = new WebServer(0);
        web.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stops in the reverse order of start, server first.
        web.stop();
        platform.stop();
    }

    /**
     * With a null user no X-Bradato-User header is sent; a new HttpClient is made per call, and no
     * status is checked, so tests that expect errors call this directly.
     */
    private static HttpResponse<String> get(String user, String path) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create("http://localhost:" + web.getPort() + path));
        if (user != null) {
            req.header("X-Bradato-User", user);
        }
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String body(String user, String path) throws Exception {
        HttpResponse<String> resp = get(user, path);
        // The path is the assertion message, so a failed call names its endpoint.
        assertEquals(path, 200, resp.statusCode());
        return resp.body();
    }

    @Test
    public void principalEndpoints() throws Exception {
        // With the .allusers query the body is a JSON:API list keyed "principals" with a meta
        // total, as checked below.
        String users = body("corp:alice", "/principal?q=.allusers");
        assertTrue(users, users.startsWith("{\"principals\":[") && users.contains("\"principal_name\":\"Carol\""));
        assertTrue(users, users.contains("\"meta\":{\"total\":"));
        assertTrue(body("corp:alice", "/principal?q=.members:corp:managers").contains("\"principal_name\":\"Carol\""));
        assertTrue(body("corp:alice", "/principal?q=.parents:corp:engineering").contains("\"principal_name\":\"Staff\""));
        assertTrue(body("corp:alice", "/principal?q=Car*").contains("\"id\":\"corp:carol\""));
        assertTrue(body("corp:alice", "/principal/corp:carol").startsWith("{\"principal\":{\"id\":\"corp:carol\""));
        assertTrue(body("corp:alice", "/principal/anonymous:anonymous").contains("\"principal_name\":\"Anonymous\""));
        // Without the header, the user query parameter alone still resolves corp:bob.
        assertTrue(body(null, "/currentUser?user=corp:bob").contains("\"principal_id\":\"bob\""));
        // With neither header nor parameter the endpoint still answers 200, with an empty body.
        assertEquals("", body(null, "/currentUser"));

        // An id without a realm prefix is rejected with 422 and the JSON:API error body, not a
        // 200.
        HttpResponse<String> bad = get("corp:alice", "/principal/bad");
        assertEquals(422, bad.statusCode());
        assertEquals("{\"errors\":[{\"title\":\"BradatoException\",\"code\":\"NO_PRINCIPAL_SPECIFIED\","
                + "\"detail\":\"Invalid principal id 'bad'\"}]}", bad.body());
    }

    @Test
    public void documentEndpointsAnswerAsTheSignedInUser() throws Exception {
        String alice = body("corp:alice", "/document?q=*");
        // architecture to engineering, handbook to staff, legacy-notes to alice's alias, welcome without ACL
        assertTrue(alice.contains("architecture.txt") && alice.contains("handbook.txt") && alice.contains("legacy-notes.txt")
                && alice.contains("welcome.txt") && !alice.contains("salaries.txt"));
        // The listing ends with its total, which must be 4 for the four files named above.
        assertTrue(alice.endsWith("\"total\":4}}"));
        // Dave appears in the deny part of architecture's ACL, as the hierarchy check below shows.
        assertFalse(body("corp:dave", "/document?q=*").contains("architecture.txt"));
        assertTrue(body("corp:admin", "/document/salaries.txt_").contains("security.read"));
        // A document alice may not read comes back as an empty body with status 200.
        assertEquals("", body("corp:alice", "/document/salaries.txt_"));
        // The permission endpoint judges another principal's access, not the signed-in user's, and
        // answers a bare true or false.
        assertEquals("true", body("corp:alice", "/permission/salaries.txt_/corp:carol"));
        assertEquals("false", body("corp:alice", "/permission/salaries.txt_/corp:bob"));
        assertEquals("true", body("corp:alice", "/permission/welcome.txt_/anonymous:anonymous"));
        assertEquals("[\"The index is secured with the default security model\",\"The Anonymous principal does NOT exist\"]",
                body("corp:alice", "/securedState"));
        // The index parameter selects another index, which reports itself unsecured.
        assertEquals("[\"The index is unsecured\",\"The Anonymous principal does NOT exist\"]",
                body("corp:alice", "/securedState?index=other"));

        String acl = body("corp:alice", "/documentParentGroupHierarchy/architecture.txt_");
        // Whitespace is stripped so only the XML structure of the allow and deny trees is
        // compared, not its layout.
        assertTrue(acl, acl.replaceAll("\\s", "").contains("<allow><groupname=\"Engineering\"realmId=\"corp\"principalId=\"engineering\">"
                + "<is-member-of><groupname=\"Staff\"realmId=\"corp\"principalId=\"staff\"></group></is-member-of></group></allow>"
                + "<deny><username=\"Dave\""));
        String tree = body("corp:alice", "/principalParentGroupHierarchy/corp:alice");
        assertTrue(tree, tree.replaceAll("\\s", "").contains("<username=\"Alice\"realmId=\"corp\"principalId=\"alice\"><is-member-of>"
                + "<groupname=\"Engineering\""));
    }

    @Test
    public void fileConnectorFeedsAclsAndDropsBrokenReports() throws Exception {
        // welcome.txt has no report: the anonymous user sees it; broken.txt's report is fatal: dropped
        assertEquals("true", body(null, "/permission/welcome.txt_/anonymous:anonymous"));
        // Even the admin gets an empty body, so the dropped file never reached the index.
        assertEquals("", body("corp:admin", "/document/broken.txt_"));
        ContentStoreClient store = ServiceFactory.getService(ContentStoreClient.class);
        // The content store holds no copy of the broken file either, while welcome.txt is stored.
        assertNull(store.get("broken.txt"));
        assertTrue(store.get("welcome.txt") != null);

        // a broken report drops only its own file: the next file of the same call is still fed
        IngestDocument broken = new IngestDocument("again-broken");
        // Both documents point at the example files by absolute path under sourcepath, and both go
        // into one feed call, broken one first.
        broken.setField("sourcepath", new File("example/documents/broken.txt").getAbsolutePath());
        IngestDocument salaries = new IngestDocument("again-salaries");
        salaries.setField("sourcepath", new File("example/documents/salaries.txt").getAbsolutePath());
        platform.getConfiguration().getApplicationContext().getBean(ReportAclFileScanner.class).feed(broken, salaries);
        // Commit on the ingest workflow so the search below sees again-salaries.
        platform.send("ingest", new com.bradato.sdk.ingest.Commit());
        // Carol may read salaries.txt (checked in the document test), so she sees its re-fed copy;
        // this shows the earlier broken file did not stop the call.
        assertTrue(body("corp:carol", "/document/again-salaries_").contains("\"id\":\"again-salaries\""));
    }

    @Test
    public void directoryConnectorDeletesWhatLeftTheExportUntilReset() throws Exception {
        // The temp directory holds the export file and, in the H2 pass, the history directory.
        File dir = Files.createTempDirectory("directory").toFile();
        File export = new File(dir, "export.xml");
        ContentSecurityApi api = platform.getConfiguration().getApplicationContext().getBean(ContentSecurityApi.class);
        // Runs the same scenario twice: first with the H2 history kept in the incremental
        // directory, then with an in-memory history handed in for each run.
        for (boolean h2 : new boolean[] {true, false}) {
            // Each pass uses its own realm, so ids like u1@h2 and u1@api never collide and
            // searches by realm see only their own pass.
            String realm = h2 ? "h2" : "api";
            DirectoryExportScanner scanner = new DirectoryExportScanner();
            scanner.setConnectorName("directory-" + realm);
            scanner.setIngestWorkflow("ingestXmlPrincipals");
            scanner.setExportFile(export.getPath());
            scanner.setIncrementalModeActivated(true);
            // the H2 history lives in the incremental directory; the other is handed in for each run
            MemoryIngestionHistory history = h2 ? null : new MemoryIngestionHistory();
            scanner.setIncrementalDirectory(h2 ? new File(dir, "history").getPath() : null);
            write(export, "<d><user id=\"u1@" + realm + "\" name=\"U1\"/><user id=\"u2@" + realm + "\" name=\"U2\"/></d>");
            run(scanner, history);
            write(export, "<d><user id=\"u1@" + realm + "\" name=\"U1\"/></d>");
            // The second export drops u2, so this run deletes it while u1 stays.
            run(scanner, history);
            assertEquals("U1", api.searchForPrincipal(realm, "u1").getName());
            assertNull(api.searchForPrincipal(realm, "u2"));
            // the history forgot the deleted u2, so u2 back in the export is fed again
            write(export, "<d><user id=\"u1@" + realm + "\" name=\"U1\"/><user id=\"u2@" + realm + "\" name=\"U2\"/></d>");
            run(scanner, history);
            assertEquals("U2", api.searchForPrincipal(realm, "u2").getName());

            // after a reset the history forgets u1, so u1 leaving the export deletes nothing;
            // the run goes on in the session that was open when the history was reset
            scanner.setVisitorHistory(h2 ? new H2History(new File(dir, "history")) : null);
            if (!h2) {
                // The in-memory pass must hand its history in again before reset, since run is not
                // used here.
                scanner.setIngestionHistory(history);
            }
            scanner.reset();
            write(export, "<d><user id=\"u3@" + realm + "\" name=\"U3\"/></d>");
            scanner.start();
            platform.send("ingestXmlPrincipals", new com.bradato.sdk.ingest.Commit());
            // u1 left the export after the reset yet is still found, because the reset history no
            // longer knew u1.
            assertEquals("U1", api.searchForPrincipal(realm, "u1").getName());
        }
    }

    /**
     * Clears any visitor history left by an earlier step; a non-null in-memory history is handed
     * in again for each run, and the commit on ingestXmlPrincipals makes the run's changes
     * searchable.
     */
    private static void run(UserDirectoryScanner scanner, MemoryIngestionHistory history) throws Exception {
        scanner.setVisitorHistory(null);
        if (history != null) {
            scanner.setIngestionHistory(history);
        }
        scanner.start();
        platform.send("ingestXmlPrincipals", new com.bradato.sdk.ingest.Commit());
    }

    private static void write(File file, String text) throws Exception {
        // Replaces the whole export each time, in UTF-8.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
