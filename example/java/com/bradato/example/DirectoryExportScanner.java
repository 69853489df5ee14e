/*
 * Reads an XML export of users and groups and feeds each element child of its root as one
 * principal document, with the element serialized into the field "xml". feedPrincipals drives the
 * run: validateConfiguration, then readExport parses the file with doctype declarations refused,
 * then toXml serializes each element and its string is compared with the signature the history
 * holds for the element's id attribute. In incremental mode that serialized XML is itself the
 * signature, so an identical element is only recorded as visited. Once every element is handled,
 * and if incremental deletes are on, the ids the history resolves as deleted are turned into
 * principal keys and sent as deletes.
 */
package com.bradato.example;

import com.bradato.connector.UserDirectoryScanner;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.ConnectorError;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.security.transformer.ingest.ProcessXmlPrincipalDocument;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Example user directory connector: reads an export file whose root holds one {@code <user>} or
 * {@code <group>} element per principal (id="name@realm") and feeds each element, as XML in the
 * field "xml", through its workflow (ingestXmlPrincipals). In incremental mode with a history, an
 * unchanged element is not fed again, and the principals that are no longer in the export are
 * deleted.
 */
public class DirectoryExportScanner extends UserDirectoryScanner {

    /**
     * Path of the export file, opened with java.io.File; while it is null, readExport throws
     * CRAWL_FILE_FAILED before anything is fed.
     */
    private String exportFile;

    public String getExportFile() {
        return exportFile;
    }

    public void setExportFile(String exportFile) {
        this.exportFile = exportFile;
    }

    /**
     * Incremental work needs both the mode flag and a history: with no history every element is
     * fed, no signature is recorded and nothing is deleted.
     */
    @Override
    protected void feedPrincipals() throws BradatoException {
        validateConfiguration();
        boolean incremental = incrementalModeActivated && history != null;
        int fed = 0;
        int unchanged = 0;
        // Only element children are principals; text between elements, comments and other node
        // kinds are skipped by the check below.
        for (Node node = readExport().getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            // The id attribute both names the ingest document and keys the history, so two
            // elements with the same id share one signature.
            String id = element.getAttribute("id");
            String xml = toXml(element);
            // Example: if the previous run recorded exactly this serialized string for the id, the
            // element is marked visited, which keeps it out of the deleted set, and counted as
            // unchanged without a feed.
            if (incremental && xml.equals(history.getSignature(id))) {
                history.recordVisit(id, xml);
                unchanged++;
                continue;
            }
            IngestDocument doc = new IngestDocument(id);
            doc.setField("xml", xml);
            try {
                // A failed feed adds to dropCount; with haltOnError the exception leaves the
                // method at once, so no deletes run and no summary is logged.
                feed(doc);
                fed++;
            } catch (BradatoException e) {
                dropCount++;
                if (haltOnError) {
                    throw e;
                }
                log.warn(ConnectorError.CRAWL_FILE_FAILED, e, "Principal %s was not fed", id);
                // seen, so not deleted; a signature no XML equals, so it is fed again next time
                xml = "";
            }
            // After a successful feed the new XML becomes the id's signature, which the next
            // incremental run compares against.
            if (incremental) {
                history.recordVisit(id, xml);
            }
        }
        int deleted = 0;
        if (incremental && incrementalDeletes) {
            // The ids come from the history's deleted set since its start time; any id that id2key
            // turns into null is skipped, so it is neither deleted nor counted.
            for (String id : history.resolveDeletedItems(history.getStartTime())) {
                BradatoPrincipalKey key = ProcessXmlPrincipalDocument.id2key(id);
                if (key == null) {
                    continue;
                }
                IngestDocument doc = new IngestDocument(id);
                // The delete document carries only the key, its GUID and a null name, which is
                // what the delete needs to identify the principal.
                doc.setPrincipal(new BradatoPrincipal(key, key.getGuid(), null));
                delete(doc);
                deleted++;
            }
        }
        log.debug("Connector %s: %d principal(s) fed, %d unchanged, %d deleted, %d dropped",
                getConnectorName(), fed, unchanged, deleted, dropCount);
    }

    /**
     * Parses the export afresh on each call; the disallow-doctype-decl feature makes any DOCTYPE
     * fail with a SAXException, and every parse, setup or read failure is rethrown as
     * CRAWL_FILE_FAILED naming the file.
     */
    private Element readExport() throws BradatoException {
        if (exportFile == null) {
            throw new BradatoException(ConnectorError.CRAWL_FILE_FAILED, "Connector %s has no export file", getConnectorName());
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new File(exportFile)).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new BradatoException(ConnectorError.CRAWL_FILE_FAILED, e, "Cannot read the export %s", exportFile);
        }
    }

    /**
     * Serializes one element with an identity Transformer and no XML declaration; the same string
     * fills the "xml" field and serves as the history signature, and a transform failure becomes
     * CRAWL_FILE_FAILED naming the element's id.
     */
    private static String toXml(Element element) throws BradatoException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            throw new BradatoException(ConnectorError.CRAWL_FILE_FAILED, e, "Cannot write principal %s", element.getAttribute("id"));
        }
    }
}
