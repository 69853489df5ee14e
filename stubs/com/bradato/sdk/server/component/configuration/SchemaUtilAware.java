// Stand-in for the platform (not the real implementation): lets an object receive the schema access.
package com.bradato.sdk.server.component.configuration;

import com.bradato.sdk.server.util.SchemaUtil;

/**
 * Receives the schema access when created.
 */
public interface SchemaUtilAware {

    void updateSchemaUtil(SchemaUtil schemaUtil);
}
