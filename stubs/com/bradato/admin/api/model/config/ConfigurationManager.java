// Stand-in for the platform (not the real implementation): gives components the running configuration.
package com.bradato.admin.api.model.config;

import com.bradato.app.config.Configuration;

/**
 * Access to the running configuration.
 */
public interface ConfigurationManager {

    Configuration getConfiguration();
}
