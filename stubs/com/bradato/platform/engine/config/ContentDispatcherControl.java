// Stand-in for the platform (not the real implementation): the content dispatcher of an index (its ingest workflow).
package com.bradato.platform.engine.config;

/**
 * Dispatches documents to an index through the index's ingest workflow.
 */
public class ContentDispatcherControl {

    private final String workflow;

    public ContentDispatcherControl(String workflow) {
        this.workflow = workflow;
    }

    public String getWorkflow() {
        return workflow;
    }
}
