// Stand-in for the platform (not the real implementation): helpers for feature modifiers.
package com.bradato.app.config.feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for feature modifiers.
 */
public final class FeatureUtils {

    private FeatureUtils() {
    }

    /** @return the given modifier classes as a list */
    @SafeVarargs
    public static List<Class<? extends ConfigurationModifier<?>>> getDependencyList(
            Class<? extends ConfigurationModifier<?>>... classes) {
        return new ArrayList<>(Arrays.asList(classes));
    }
}
