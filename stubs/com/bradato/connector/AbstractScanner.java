// Stand-in for the platform (not the real implementation): base of connectors, feeds documents into an ingest workflow.
package com.bradato.connector;

import com.bradato.app.Bradato;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.ConfigurationError;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.util.BradatoLogger;

/**
 * Base class of connectors: a named scanner that sends the documents it builds through the
 * ingest workflow it is configured with, on the running platform instance.
 */
public abstract class AbstractScanner {

    protected final BradatoLogger log = BradatoLogger.getLogger(getClass());

    /** Documents the scanner gave up on. */
    protected int dropCount = 0;

    private String connectorName;
    private String ingestWorkflow;

    public String getConnectorName() {
        return connectorName;
    }

    public void setConnectorName(String connectorName) {
        this.connectorName = connectorName;
    }

    public String getIngestWorkflow() {
        return ingestWorkflow;
    }

    public void setIngestWorkflow(String ingestWorkflow) {
        this.ingestWorkflow = ingestWorkflow;
    }

    public int getDropCount() {
        return dropCount;
    }

    /** Runs the scan. */
    public abstract void start() throws BradatoException;

    /** Checks that the scanner has a name and a workflow to feed. */
    public void validateConfiguration() throws BradatoException {
        if (connectorName == null || connectorName.trim().isEmpty()) {
            throw new BradatoException(ConfigurationError.GENERAL_ERROR, "Connector %s has no connector name", getClass().getName());
        }
        if (ingestWorkflow == null || ingestWorkflow.trim().isEmpty()) {
            throw new BradatoException(ConfigurationError.GENERAL_ERROR, "Connector %s has no ingest workflow", connectorName);
        }
    }

    /** Sends the documents through the ingest workflow. */
    public void feed(IngestDocument... docs) throws BradatoException {
        if (docs.length == 0) {
            return;
        }
        log.debug("Connector %s feeds %d document(s) to %s", connectorName, docs.length, ingestWorkflow);
        Bradato.getInstance().feed(ingestWorkflow, docs);
    }

    /**
     * Removes what the document stands for: feeds it in DELETE mode. The id says which document
     * goes; the workflow may use more of it (a principal document carries the principal).
     */
    public void delete(IngestDocument doc) throws BradatoException {
        doc.setMode(DocumentMode.DELETE);
        log.debug("Connector %s deletes %s through %s", connectorName, doc.getId(), ingestWorkflow);
        Bradato.getInstance().feed(ingestWorkflow, doc);
    }
}
