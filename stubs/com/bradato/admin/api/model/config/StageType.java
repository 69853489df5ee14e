// Stand-in for the platform (not the real implementation): the kinds of workflow stage.
package com.bradato.admin.api.model.config;

/**
 * What a workflow stage refers to: a component of one kind, or another workflow.
 */
public enum StageType {
    DOCUMENT_TRANSFORMER,
    QUERY_TRANSFORMER,
    RESPONSE_TRANSFORMER,
    WORKFLOW
}
