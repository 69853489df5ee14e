// Stand-in for the platform (not the real implementation): access to the configuration's schemas.
package com.bradato.sdk.server.util;

import com.bradato.app.config.Configuration;
import com.bradato.sdk.schema.Schema;

/**
 * Looks up schemas of the configuration (a bean of the application context).
 */
public class SchemaUtil {

    private final Configuration configuration;

    public SchemaUtil(Configuration configuration) {
        this.configuration = configuration;
    }

    /** @return the named schema, or null */
    public Schema getSchema(String name) {
        return configuration.getSchema(name);
    }
}
