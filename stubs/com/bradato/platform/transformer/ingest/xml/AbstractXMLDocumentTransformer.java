// Stand-in for the platform (not the real implementation): base of transformers that read a document's XML.
package com.bradato.platform.transformer.ingest.xml;

import com.bradato.platform.util.PlatformContext;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.error.IndexWorkflowError;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.server.component.ingest.DocumentModifyingTransformer;
import com.bradato.util.BradatoLogger;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses the XML text held in the document's field "xml" and hands its
 * root element to {@link #processXML}. A document without that field, or whose XML does not parse,
 * is warned about and dropped.
 */
public abstract class AbstractXMLDocumentTransformer implements DocumentModifyingTransformer {

    /** Reports about documents to the processing result of the current {@link PlatformContext}. */
    protected final FeedbackHandler feedbackHandler = new FeedbackHandler(BradatoLogger.getLogger(getClass()));

    private static final String XML_FIELD = "xml";

    /** @return false to drop the document */
    public abstract boolean processXML(Element xml, IngestDocument doc) throws BradatoException;

    @Override
    public boolean processDocument(IngestDocument doc) throws BradatoException {
        IngestFieldValue value = doc.getFirstValue(XML_FIELD);
        if (value == null || value.getValue() == null) {
            feedbackHandler.warn(doc, IndexWorkflowError.DOCUMENT_WARNING, "Document has no XML in field %s", XML_FIELD);
            return false;
        }
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(String.valueOf(value.getValue()))))
                    .getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            feedbackHandler.warn(doc, IndexWorkflowError.DOCUMENT_WARNING, "Invalid XML in field %s: %s", XML_FIELD, e.getMessage());
            return false;
        }
        return processXML(root, doc);
    }

    /**
     * Warnings go to the processing result (and the log), debug messages to the log.
     */
    public static class FeedbackHandler {

        private final BradatoLogger log;

        public FeedbackHandler(BradatoLogger log) {
            this.log = log;
        }

        public void warn(IngestDocument doc, ErrorCode code, String fmt, Object... args) {
            PlatformContext.get().getProcessingResult().warn(doc, code, fmt, args);
        }

        public void debug(IngestDocument doc, String fmt, Object... args) {
            log.debug("Document %s: %s", doc.getId(), String.format(fmt, args));
        }
    }
}
