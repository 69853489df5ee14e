// Stand-in for the platform (not the real implementation): a feature's modifier of the configuration.
package com.bradato.app.config.feature;

import com.bradato.app.config.Configuration;
import com.bradato.app.config.global.Node;
import com.bradato.configuration.features.base.SystemFeature;
import com.bradato.sdk.BradatoException;

/**
 * Applies a feature of type T to the configuration (last step of the host's order).
 *
 * @param <T> the feature model
 */
public interface ConfigurationModifier<T extends SystemFeature> {

    void modify(T feature, Configuration cfg, Node currentNode) throws BradatoException;

    /** @return true when one modifier instance serves every feature of its type */
    boolean isSingleton();
}
