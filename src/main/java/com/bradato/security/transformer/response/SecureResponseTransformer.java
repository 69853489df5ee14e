/*
 * Passes each query response through the injected ContentSecurityModel and returns whatever the
 * model produces, enabled for any non-null message. The model must be set through
 * setContentSecurityModel before a response is processed.
 */
package com.bradato.security.transformer.response;

import com.bradato.platform.transformer.response.AbstractResponseTransformer;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.security.api.ContentSecurityModel;
import com.bradato.security.config.feature.contentsecurity.ContentSecurityModelAware;

public class SecureResponseTransformer extends AbstractResponseTransformer implements ContentSecurityModelAware {

  private ContentSecurityModel securityModel = null;

  @Override
  public ContentSecurityModel getContentSecurityModel() {
    return securityModel;
  }

  @Override
  protected boolean isEnabled(PlatformMessage message) {
    return message != null;
  }
  
  @Override
  public void setContentSecurityModel(ContentSecurityModel model) {
    this.securityModel = model;
  }
  
  @Override
  public QueryResponse processResponse(QueryResponse response)
      throws BradatoException {
    // There is no null-query guard here: every response goes to the model as is, and a null model
    // fails at this call.
    return securityModel.processResponse(response);
  }

}
