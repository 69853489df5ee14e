/*
 * Hands query security to an injected ContentSecurityModel. processQuery passes any request that
 * carries a query to the model and returns the model's feedback. isEnabled reports the transformer
 * active for every non-null message, whatever it contains. setContentSecurityModel must be called
 * before the first query arrives, since processQuery dereferences the stored model without a
 * check.
 */
package com.bradato.security.transformer.query;

import com.bradato.app.config.ComponentDescription;
import com.bradato.platform.transformer.query.AbstractQueryTransformer;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.search.QueryFeedback;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.security.api.ContentSecurityModel;
import com.bradato.security.config.feature.contentsecurity.ContentSecurityModelAware;

import java.util.List;

@ComponentDescription (groups = {"SECURITY"}, description="Performs a secure content query")
public class SecureQueryTransformer extends AbstractQueryTransformer implements ContentSecurityModelAware {

  private ContentSecurityModel securityModel = null;

  public SecureQueryTransformer() {
    super();
  }

  @Override
  public List<QueryFeedback> processQuery(QueryRequest query) throws BradatoException {
    // nothing to secure without a query
    if (query.getQuery() == null) {
      // A request without a query never reaches the model and yields null feedback.
      return null;
    }
    return securityModel.processQuery(query);
  }
  
  @Override
  protected boolean isEnabled(PlatformMessage message) {
    // Only a null message disables the transformer.
    return message != null;
  }
  
  @Override
  public ContentSecurityModel getContentSecurityModel() {
    return securityModel;
  }

  @Override
  public void setContentSecurityModel(ContentSecurityModel model) {
    this.securityModel = model;

  }

}
