package com.bradato.security.api;

/**
 * Constants for principal workflows
 */
public class PrincipalsConstants {

  // names of workflows to use for ingesting and searching principal records
  public static final String INGEST_WORKFLOW_NAME = "ingestPrincipals";
  /**
   * A separate workflow name for XML principal input, kept alongside INGEST_WORKFLOW_NAME.
   */
  public static final String XML_INGEST_WORKFLOW_NAME = "ingestXmlPrincipals";
  public static final String SEARCH_WORKFLOW_NAME = "searchPrincipals";
}
