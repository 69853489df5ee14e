package com.bradato.security.api;

import com.bradato.platform.transformer.query.AbstractQueryTransformer;
import com.bradato.platform.transformer.response.AbstractResponseTransformer;
import com.bradato.platform.util.PartialList;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.DocumentOutputClient;
import com.bradato.sdk.ingest.IndexMessage;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.search.QueryFeedback;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.server.component.ingest.MultiOutputDocumentTransformer;

import java.util.List;

/**
 * Defines the interface for various content security models.
 */
public interface ContentSecurityModel {
  
  /**
   * Called on platform startup.
   */
  void onStartup() throws BradatoException;
  
  /**
   * Processes the document for this models document security configuration.
   * 
   * @param doc is the document to process
   * @param targetClusterClient is the document client for the target cluster so you can read or send
   *  additional document in the workflow
   */
  void processDocument(IngestDocument doc, DocumentOutputClient targetClusterClient) throws BradatoException;
  
  /**
   * Processes the index message for this models document security configuration.
   * 
   * @param msg is the index message to process
   */
  void processIndexMessage(IndexMessage msg);
  
  /**
   * Processes the query for this models document security configuration.
   * 
   * @param req is the query request to process
   * @return the feedback about the query processing so the engine can show it if desired
   */
  List<QueryFeedback> processQuery(QueryRequest req) throws BradatoException;
  
  /**
   * Processes the results for this models document security configuration.
   * 
   * @param resp is the query response to filter 
   * @return the query response after filters have been applied
   */
  QueryResponse processResponse(QueryResponse resp) throws BradatoException;
  
  /**
   * Creates a local schema if one is needed.
   */
  void createSchema(Schema schema) throws BradatoException;
  
  /**
   * Gets whether this model allows the indexing of files that don't have security fields on them. This means
   * that we don't have Acl's for these documents.
   */
  boolean isAllowUnsecuredDocuments();
  
  /**
   * @see {@link #isAllowUnsecuredDocuments()}
   */
  void setAllowUnsecuredDocuments(boolean allowUnsecuredDocuments);
  
  /**
   * Gets whether this security model allows updates of existing documents, i.e., if it updates the existing
   * ACLs for a document.
   */
  boolean isAllowUpdates();
  
  /**
   * @see {@link #isAllowUpdates()}
   */
  void setAllowUpdates(boolean allowUpdates);
  
  /**
   * @see {@link #isStoreSecurityFields()}
   */
  void setStoreSecurityFields(boolean storeSecurityFields);
  
  /**
   * Get whether this security model needs to store the security fields
   * that are part of document security.
   */
  boolean isStoreSecurityFields();
  
  /**
   * Gets/sets the ingestion workflow of this model.
   */
  void setIngestWorkflow(String workflowName);
  /**
   * Returns the ingestion workflow name given through setIngestWorkflow.
   */
  String getIngestWorkflow();
  
  /**
   * Gets/sets the search workflow of this model.
   */
  void setSearchWorkflow(String workflowName);
  /**
   * Returns the search workflow name given through setSearchWorkflow.
   */
  String getSearchWorkflow();
  
  /**
   * Gets/sets the response workflow of this model.
   */
  void setResponseWorkflow(String responseWorkflow);
  /**
   * Returns the response workflow name given through setResponseWorkflow.
   */
  String getResponseWorkflow();
  
  /**
   * Gets the search query transformer used by this model.
   */
  Class<? extends AbstractQueryTransformer> getSecureQueryTransformerClass();
  
  /**
   * Gets the document processor for this model.
   */
  Class<? extends MultiOutputDocumentTransformer> getSecureDocumentProcessorClass();
  
  /**
   * Gets the response transformer class for this model.
   */
  Class<? extends AbstractResponseTransformer> getSecureResponseTransformerClass();
  
  /**
   * Gets/sets the number of partitions for the cluster.
   */
  void setNumberOfPartitions(long partitions);
  /**
   * The partition count is a long, the same type that setNumberOfPartitions takes.
   */
  long getNumberOfPartitions();
  
  /** 
   * For searching for security controlled resources
   */
  public PartialList<BradatoPrincipal> searchForGroups(int start, int count, boolean initiateFaceting) throws BradatoException;
  /**
   * Takes the same start, count and initiateFaceting arguments as searchForGroups, but returns
   * users. Each call returns one PartialList page.
   */
  public PartialList<BradatoPrincipal> searchForUsers(int start, int count, boolean initiateFaceting) throws BradatoException;
  /**
   * Lists members of the group identified by groupGuid and is paged like the other searches. Only
   * a guid is taken, not a name.
   */
  public PartialList<BradatoPrincipal> searchForMembersOfGroup(String groupGuid, int start, int count, boolean initiateFaceting) throws BradatoException;
  /**
   * Lists groups that contain the principal identified by principalGuid, which can be a user or a
   * group.
   */
  public PartialList<BradatoPrincipal> searchForParentGroups(String principalGuid, int start, int count, boolean initiateFaceting) throws BradatoException;
  /**
   * Unlike the other searches, takes a query string, so results can mix users and groups.
   */
  public PartialList<BradatoPrincipal> searchForPrincipals(String query, int start, int count, boolean initiateFaceting) throws BradatoException;
  /**
   * Returns a single principal instead of a page. The userClass argument is passed along with the
   * guid.
   */
  public BradatoPrincipal searchForPrincipal(String principalGuid, String userClass) throws BradatoException;
  
  /**
   * Returns the ACL of an ingested document for this security model.
   */
  public BradatoAcl getAclForDocument(String fedid) throws BradatoException;
  
  /**
   * Returns whether this model allows anonymous access to documents that do not have access controls on them.
   */
  Boolean allowsAnonymousAccessToUnsecuredDocuments();
}
