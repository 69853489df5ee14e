/*
 * Runs a principal feed from a user directory, optionally tracked by an incremental visitor
 * history. The history can come from setIngestionHistory, which wraps the platform ingestion
 * history under this connector's name, or from setVisitorHistory; if neither set one, start opens
 * an H2 history in incrementalDataDir. start then calls the subclass's feedPrincipals and closes
 * whatever history exists in a finally block, even when feeding throws. The remaining members hold
 * configuration options that are exposed through their annotated getters, and reset clears the
 * stored history.
 */
package com.bradato.connector;

import com.bradato.connector.visitor.VisitorHistory;
import com.bradato.connector.visitor.history.H2History;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.IngestionHistoryApi;
import com.bradato.sdk.error.SecurityError;
import com.bradato.sdk.server.annotation.ConfigurationOption;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * Implements {@link IncrementalScanner} and adds the ability to feed principals from 
 * a user directory such as an LDAP store or Active Directory.
 */
public abstract class UserDirectoryScanner extends AbstractScanner implements IncrementalScanner, VisitorHistoryAware, IngestionHistoryAware {
  
  /**
   * Off by default; the flag is only stored and exposed here, and start neither reads it nor
   * checks it.
   */
  protected boolean incrementalModeActivated = false;
  protected String incrementalDataDir = null;
  protected boolean incrementalDeletes = true;
  /**
   * Shared by setIngestionHistory, setVisitorHistory, reset and start; whichever setter ran last
   * wins, and it stays null when none was given and no incremental directory is set.
   */
  protected VisitorHistory history = null;
  protected boolean haltOnError = false;
  
  /**
   * The subclass supplies the actual principal feed; in this class it is called only from start,
   * after the history has been set up.
   */
  protected abstract void feedPrincipals() throws BradatoException;

  public void setIngestionHistory(IngestionHistoryApi ingestionHistory) {
    // Replaces any earlier history; the new wrapper starts an ingestion session at construction,
    // and a failure surfaces as an unchecked BradatoRuntimeException.
    this.history = new VisitorHistoryImpl(ingestionHistory, this.getConnectorName());
  }
  
  /**
   * Retrieves the {@link VisitorHistory} of the scanner instance.
   */
  public VisitorHistory getHistory() {
    return this.history;
  }
  
  @ConfigurationOption(switchValue = "true", description = "If enabled, will run this Scanner in incremental mode.", displayName = "Incremental Mode Activated", longOpt = "incremental-activated")
  public boolean isIncrementalModeActivated() {
    return this.incrementalModeActivated;
  }

  public void setIncrementalModeActivated(boolean incrementalModeActivated) {
    this.incrementalModeActivated = incrementalModeActivated;
  }

  /**
   * Deprecated. see docs for IncrementalScanner.
   */
  @Deprecated
  @ConfigurationOption(hidden = true, displayName = "Incremental Directory", longOpt = "incremental-directory")
  public String getIncrementalDirectory() {
    return this.incrementalDataDir;
  }
  
  /**
   * Deprecated. see docs for IncrementalScanner.
   */
  @Deprecated
  public void setIncrementalDirectory(String incrementalDataDirectory) {
    this.incrementalDataDir = incrementalDataDirectory;
  }
  
  @ConfigurationOption(switchValue = "true", displayName = "Incremental Deletes", longOpt = "incremental-deletes")
  public boolean isIncrementalDeletes() {
    return this.incrementalDeletes;
  }

  public void setIncrementalDeletes(boolean autoDelete) {
    this.incrementalDeletes = autoDelete;
  }
  
  /**
   * Resets the incremental data to empty.
   */
  public void reset() throws BradatoException {
    // When no history was ever set up, reset does nothing.
    if (this.history != null) {
      this.history.clear();
    }
  }
  
  public void setVisitorHistory(VisitorHistory visitorHistory) {
    this.history = visitorHistory;
  }
  
  @ConfigurationOption(switchValue = "false", displayName = "Halt On Error", description = "If this switch is present and an error is detected while processing a set of items, the overall processing will continue.", longOpt = "halt-on-error")
  public boolean isHaltOnError() {
    return this.haltOnError;
  }

  public void setHaltOnError(boolean haltOnError) {
    this.haltOnError = haltOnError;
  }

  public void start() throws BradatoException {
    try {
      // An H2 history is created only when none was injected and the directory string is not
      // blank. A null, empty or "  " value skips it, so feedPrincipals then runs with history
      // still null.
      if (this.history == null && !StringUtils.isBlank(this.incrementalDataDir)) {
        this.history = new H2History(new File(this.incrementalDataDir));
      }
      
      this.feedPrincipals();
    } finally {    
      // Closing runs on both success and failure. An IOException from close is only logged, so it
      // cannot replace an exception already thrown by feedPrincipals.
      if (this.history != null) {
        try {
          this.history.close();
        } catch (IOException ex) {
          log.error(SecurityError.ERROR_WHILE_CLOSING_HISTORY, ex, "Error while closing history.");
        }
      }
    }
  }
}
