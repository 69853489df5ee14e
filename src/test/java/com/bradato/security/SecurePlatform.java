/*
 * Writes a temporary project XML with one index, a contentSecurity section securing it, one admin
 * user, two AssignReadAcl components and two ingest workflows, then starts the platform on that
 * file. Callers pass extra contentSecurity attributes and extra project elements, call start, then
 * feedExample, then search with searchReports and compare the result through ids. feedExample
 * feeds four principals through ingestXmlPrincipals and five report documents through feedContent,
 * built with the doc, acl, user and group helpers. All helper principals live in realm corp.
 */
package com.bradato.security;

import com.bradato.app.Bradato;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.Commit;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoAclEntry;
import com.bradato.sdk.security.BradatoPermission;
import com.bradato.sdk.security.BradatoPrincipal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Test helper: starts the platform stand-in on a project made by the test and feeds it the shared
 * example data: alice in staff, staff in everyone, bob in everyone, and five documents.
 */
final class SecurePlatform {

    static final String MODEL = "com.bradato.security.model.FullSecurityModelImpl";

    private SecurePlatform() {
    }

    /** Starts a project whose contentSecurity element carries the given attributes. */
    static Bradato start(String contentSecurityAttributes, String extra) throws BradatoException, IOException {
        // The project file is removed when the JVM exits.
        File project = File.createTempFile("project", ".xml");
        project.deleteOnExit();
        // secureResponseWorkflow="defaultResponse" is added only when the caller's attributes lack
        // that name, so a caller can set its own without a repeated XML attribute; start("", "")
        // yields securedIndex="index" secureResponseWorkflow="defaultResponse" and nothing else.
        // publicAcl grants read to the staff group on documents whose category is public;
        // brokenAcl has the same match but no realm or principal, and extra lands just before the
        // closing tag.
        String xml = "<project><index name=\"index\"/>"
                + "<contentSecurity securedIndex=\"index\" " + (contentSecurityAttributes.contains("secureResponseWorkflow") ? ""
                        : "secureResponseWorkflow=\"defaultResponse\" ") + contentSecurityAttributes + ">"
                + "<principal realm=\"corp\" principal=\"root\" name=\"Root\" type=\"USER\"/></contentSecurity>"
                + "<adminUsers><bradatoPrincipal realmId=\"corp\" principalId=\"admin\" name=\"Admin\"/></adminUsers>"
                + "<component name=\"publicAcl\" class=\"com.bradato.security.transformer.ingest.AssignReadAcl\">"
                + "<property name=\"matchingField\" value=\"category\"/><property name=\"matchingValue\" value=\"public\"/>"
                + "<property name=\"realmId\" value=\"corp\"/><property name=\"principalId\" value=\"staff\"/>"
                + "<property name=\"principalType\" value=\"GROUP\"/></component>"
                + "<component name=\"brokenAcl\" class=\"com.bradato.security.transformer.ingest.AssignReadAcl\">"
                + "<property name=\"matchingField\" value=\"category\"/><property name=\"matchingValue\" value=\"public\"/></component>"
                + "<workflow name=\"feedContent\" type=\"ingest\"><stage component=\"publicAcl\"/></workflow>"
                + "<workflow name=\"feedBroken\" type=\"ingest\"><stage component=\"brokenAcl\"/></workflow>"
                + extra + "</project>";
        Files.write(project.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return Bradato.start(project);
    }

    /** Feeds the principals through ingestXmlPrincipals and the documents through feedContent. */
    static void feedExample(Bradato b) throws BradatoException {
        // Alice is in staff and has the alias a.smith@ldap, staff is in everyone, and bob is in
        // everyone directly.
        b.feed("ingestXmlPrincipals",
                xml("u1", "<user id=\"alice@corp\" name=\"Alice\"><membership principal=\"alice@corp\" group=\"staff@corp\"/>"
                        + "<alias principal=\"alice@corp\" group=\"a.smith@ldap\"/></user>"),
                xml("g1", "<group id=\"staff@corp\" name=\"Staff\"><membership principal=\"staff@corp\" group=\"everyone@corp\"/></group>"),
                xml("g2", "<group id=\"everyone@corp\" name=\"Everyone\"/>"),
                xml("u2", "<user id=\"bob@corp\" name=\"Bob\"><membership principal=\"bob@corp\" group=\"everyone@corp\"/></user>"));
        // Principals are committed before the documents are fed.
        b.send("ingest", new Commit());
        // d1 allows everyone, d2 allows alice but denies staff (which alice is in), d3 has no ACL,
        // d4 names Alice by display name with no id, and d5 gets its ACL only from publicAcl
        // through category public. No commit follows, so callers commit before searching.
        b.feed("feedContent",
                doc("d1", null, acl(group("everyone"), false)),
                doc("d2", null, acl(user("alice"), false), acl(group("staff"), true)),
                doc("d3", null),
                doc("d4", null, acl(new BradatoPrincipal("corp", null, "Alice", BradatoPrincipal.PrincipalType.USER), false)),
                doc("d5", "public"));
    }

    static IngestDocument xml(String id, String xml) {
        IngestDocument doc = new IngestDocument(id);
        doc.setField("xml", xml);
        return doc;
    }

    /** A report document, with a category and ACL entries when given. */
    static IngestDocument doc(String id, String category, BradatoAclEntry... entries) {
        IngestDocument doc = new IngestDocument(id);
        doc.setField("title", "report " + id);
        if (category != null) {
            doc.setField("category", category);
        }
        if (entries.length > 0) {
            BradatoAcl acl = new BradatoAcl();
            for (BradatoAclEntry entry : entries) {
                acl.addEntry(entry);
            }
            doc.setAcl(acl);
        }
        return doc;
    }

    static BradatoAclEntry acl(BradatoPrincipal principal, boolean deny) {
        // Each entry covers only READ; deny true makes it a deny entry.
        return new BradatoAclEntry(principal, Collections.singletonList(BradatoPermission.READ), deny);
    }

    /**
     * Builds an id-only principal with no display name; group does the same for a GROUP.
     */
    static BradatoPrincipal user(String id) {
        return new BradatoPrincipal("corp", id, null, BradatoPrincipal.PrincipalType.USER);
    }

    static BradatoPrincipal group(String id) {
        return new BradatoPrincipal("corp", id, null, BradatoPrincipal.PrincipalType.GROUP);
    }

    /** Searches the reports through the index's search workflow as the given principal. */
    static QueryResponse searchReports(Bradato b, BradatoPrincipal principal) throws BradatoException {
        // Uses the simple query syntax with the single term "report".
        QueryRequest req = new QueryRequest(new QueryString("report", "simple"));
        req.setPrincipal(principal);
        return b.search("search", req);
    }

    static Set<String> ids(QueryResponse resp) {
        // A TreeSet sorts and dedups the ids, so tests can compare against a fixed set whatever
        // order the hits arrive in.
        Set<String> ids = new TreeSet<String>();
        for (SearchDocument doc : resp.getDocuments()) {
            ids.add(doc.getId());
        }
        return ids;
    }
}
