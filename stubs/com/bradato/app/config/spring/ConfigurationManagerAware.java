// Stand-in for the platform (not the real implementation): lets a component or bean receive the configuration manager.
package com.bradato.app.config.spring;

import com.bradato.admin.api.model.config.ConfigurationManager;

/**
 * Receives the configuration manager when created.
 */
public interface ConfigurationManagerAware {

    void updateConfigurationManager(ConfigurationManager value);
}
