// Stand-in for the platform (not the real implementation): a modifier that needs other modifiers (second step of the host's order).
package com.bradato.app.config.feature;

import com.bradato.configuration.features.base.SystemFeature;

import java.util.List;

/**
 * A modifier depending on modifiers of other types; the host hands it the instances of those
 * types before any modify, and modifies them first.
 *
 * @param <T> the feature model
 */
public interface DependentModifier<T extends SystemFeature> {

    List<Class<? extends ConfigurationModifier<?>>> getDependencies();

    void setRealizedDependencies(T feature, List<ConfigurationModifier<?>> realizedDeps);
}
