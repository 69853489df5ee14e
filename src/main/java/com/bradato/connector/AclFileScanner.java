package com.bradato.connector;

import com.bradato.platform.transformer.ingest.document.CleanContentStore;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.ContentStoreClient;
import com.bradato.sdk.error.ConnectorError;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.server.annotation.ConfigurationOption;
import com.bradato.security.api.SupportsAcls;
import com.bradato.security.config.GenericContentSecurityConfig;
import com.bradato.service.ServiceFactory;

/**
 * Base class for custom connectors that leverage FileScanner and 
 * attempt to look up ACLs for content that's being 
 * fed through the connector and feed them along with the document.
 */
public abstract class AclFileScanner extends FileScanner implements SupportsAcls {

  protected String securityRealmId = null;
  protected boolean excludePermissions = false;  
  
  /**
   * Holds what clone() returned for the last configuration passed in, or null.
   */
  private GenericContentSecurityConfig securityConfig;
  
  @Override
  public void start() throws BradatoException {
    super.start();
  }
  
  @Override
  public void validateConfiguration() throws BradatoException {
    super.validateConfiguration();
  }
  
  /**
   * Override feed in order to add ACL information to 
   * the document if possible.
   */
  @Override
  public void feed(IngestDocument... docs) throws BradatoException {
    for (IngestDocument doc : docs) {
      IngestFieldValue pathValue = doc.getFirstValue(this.sourcepathField);
      // A document with no source path value still reaches getAcl, with null as the path.
      String path = pathValue != null ? pathValue.stringValue() : null;
      try {
        BradatoAcl acl = this.getAcl(path);
        // A null ACL means none was found, so the document is still fed, just without an ACL.
        if (acl != null) {
          super.feed(doc, acl);
        } else {
          super.feed(doc);
          log.trace("No ACL information extracted: %s", path);
        }
      } catch (BradatoException e) {
        // A failed lookup counts the document as dropped and removes its stored content pointers,
        // because the document itself is never fed.
        dropCount++;
        log.warn(ConnectorError.CRAWL_FILE_FAILED, e, "Dropping file due to ACL extraction error %s", path);
        CleanContentStore.deleteAllContentPointers(ServiceFactory.getService(ContentStoreClient.class), doc);
        continue; // go on with the next file without feeding this one
      }
    }
  }

  /**
   * Sets the security configuration for this Scanner and takes 
   * the security realm id from it.
   * 
   * @param config
   */
  public void setSecurityConfiguration(GenericContentSecurityConfig config) {
    this.securityConfig = (config == null) ? null : config.clone();
    
    // A null config clears the stored configuration but keeps the current realm id.
    if (config != null) {
      // The configuration's realm id replaces any value set earlier through setSecurityRealmId.
      this.securityRealmId = config.getRealmId();
    }
  }
  
  /**
   * Hidden so the configuration object is not offered as a plain option.
   */
  @ConfigurationOption(hidden = true)
  public GenericContentSecurityConfig getSecurityConfiguration() {
    return this.securityConfig;
  }

  @ConfigurationOption(description = "Security realm ID, typically Active Directory LDAP URI.", longOpt = "security-realm-id", optionLevel = ConfigurationOption.OptionLevel.Required)
  public String getSecurityRealmId() {
    return this.securityRealmId;
  }

  public void setSecurityRealmId(String securityRealmId) {
    this.securityRealmId = securityRealmId;
  }

  public void setExcludePermissions(boolean excludePermissions) {
    this.excludePermissions = excludePermissions;
  }

  @ConfigurationOption(shortOpt = "ep", longOpt = "exclude-permissions", displayName = "Exclude Permissions", description = "Flag for whether permission data should be excluded. if false, ACLs are extracted", switchValue = "true")
  public boolean isExcludePermissions() {
    return excludePermissions;
  }  
}
