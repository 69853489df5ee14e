package com.bradato.security.config.feature.contentsecurity;

import com.bradato.configuration.features.core.Index;

/**
 * ContentSecurityIndexRoutingModifier supports customizing routing rules for the content security index.
 * This provides a method {@link #modifyRouting} for implementations to add custom routing rules.
 */
public interface ContentSecurityIndexRoutingModifier {

    /**
     * Called by consuming code to add additional routing rules to the index.
     * @param index the index 
     */
    public void modifyRouting(Index index);
}
