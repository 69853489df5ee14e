package com.bradato.security.config.feature.contentsecurity;

import com.bradato.security.api.ContentSecurityModel;

/**
 * Mix-in for component that are aware of their portion of the document security process.
 */
public interface ContentSecurityModelAware {

    /**
     * Update reference to the concrete content security model.
     * @param model the new model
     */
    public void setContentSecurityModel(ContentSecurityModel model);
    
    /**
     * @return the installed content security model or <code>null</code>.
     */
    public ContentSecurityModel getContentSecurityModel();
}
