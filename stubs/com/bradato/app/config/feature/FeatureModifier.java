// Stand-in for the platform (not the real implementation): a modifier that may change the other features (first step of the host's order).
package com.bradato.app.config.feature;

import com.bradato.app.config.Configuration;
import com.bradato.configuration.features.base.SystemFeature;
import com.bradato.sdk.BradatoException;

import java.util.List;

/**
 * Changes the list of features before any of them is applied.
 *
 * @param <T> the feature model
 */
public interface FeatureModifier<T extends SystemFeature> {

    void modifyFeatures(T feature, List<SystemFeature> features, Configuration cfg) throws BradatoException;
}
