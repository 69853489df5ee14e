// Stand-in for the platform (not the real implementation): the query dispatcher of an index (its search workflow).
package com.bradato.platform.engine.config;

/**
 * Dispatches queries to an index through the index's search workflow.
 */
public class QueryDispatcherControl {

    private final String workflow;

    public QueryDispatcherControl(String workflow) {
        this.workflow = workflow;
    }

    public String getWorkflow() {
        return workflow;
    }
}
