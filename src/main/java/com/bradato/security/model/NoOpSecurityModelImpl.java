/*
 * ContentSecurityModel that secures nothing: documents go to the target cluster unchanged, queries
 * get no feedback, responses come back as they are, every principal search yields an empty list,
 * every lookup yields null, and no transformer class is offered. Setters only store their values;
 * of these, allowUnsecuredDocuments alone is read by another method,
 * allowsAnonymousAccessToUnsecuredDocuments.
 */
package com.bradato.security.model;

import com.bradato.platform.transformer.query.AbstractQueryTransformer;
import com.bradato.platform.transformer.response.AbstractResponseTransformer;
import com.bradato.platform.util.PartialArrayList;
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
import com.bradato.security.api.ContentSecurityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A security model that secures nothing: it adds no component, no schema field and no filter, keeps
 * no principals and no ACLs, so every document stays visible to everyone.
 */
public class NoOpSecurityModelImpl implements ContentSecurityModel {

    /**
     * Defaults to true; both isAllowUnsecuredDocuments and
     * allowsAnonymousAccessToUnsecuredDocuments read this one field, so setting it changes both
     * answers together.
     */
    private boolean allowUnsecuredDocuments = true;
    /**
     * This field and the ones below are only stored and returned; no method of this class acts on
     * their values.
     */
    private boolean allowUpdates = false;
    private boolean storeSecurityFields = false;
    private String ingestWorkflow;
    private String searchWorkflow;
    private String responseWorkflow;
    /**
     * Defaults to one partition until setNumberOfPartitions is called.
     */
    private long numberOfPartitions = 1;

    @Override
    public void onStartup() {
    }

    @Override
    public void processDocument(IngestDocument doc, DocumentOutputClient targetClusterClient) throws BradatoException {
        // The document is passed on untouched, with no ACL or security fields added, and a failure
        // of the client propagates to the caller.
        targetClusterClient.feed(doc);
    }

    /**
     * Index messages are accepted and dropped.
     */
    @Override
    public void processIndexMessage(IndexMessage msg) {
    }

    @Override
    public List<QueryFeedback> processQuery(QueryRequest req) {
        // A fresh empty list on each call, so the query goes on without any added filter.
        return new ArrayList<QueryFeedback>();
    }

    @Override
    public QueryResponse processResponse(QueryResponse resp) {
        // The same response object is returned, with no fields removed.
        return resp;
    }

    @Override
    public void createSchema(Schema schema) {
    }

    @Override
    public boolean isAllowUnsecuredDocuments() {
        return allowUnsecuredDocuments;
    }

    @Override
    public void setAllowUnsecuredDocuments(boolean allowUnsecuredDocuments) {
        this.allowUnsecuredDocuments = allowUnsecuredDocuments;
    }

    @Override
    public boolean isAllowUpdates() {
        return allowUpdates;
    }

    @Override
    public void setAllowUpdates(boolean allowUpdates) {
        this.allowUpdates = allowUpdates;
    }

    @Override
    public void setStoreSecurityFields(boolean storeSecurityFields) {
        this.storeSecurityFields = storeSecurityFields;
    }

    @Override
    public boolean isStoreSecurityFields() {
        return storeSecurityFields;
    }

    @Override
    public void setIngestWorkflow(String workflowName) {
        this.ingestWorkflow = workflowName;
    }

    @Override
    public String getIngestWorkflow() {
        return ingestWorkflow;
    }

    @Override
    public void setSearchWorkflow(String workflowName) {
        this.searchWorkflow = workflowName;
    }

    @Override
    public String getSearchWorkflow() {
        return searchWorkflow;
    }

    @Override
    public void setResponseWorkflow(String responseWorkflow) {
        this.responseWorkflow = responseWorkflow;
    }

    @Override
    public String getResponseWorkflow() {
        return responseWorkflow;
    }

    /** No query component: queries are not secured. */
    @Override
    public Class<? extends AbstractQueryTransformer> getSecureQueryTransformerClass() {
        return null;
    }

    /** No ingest component: documents keep no ACL fields. */
    @Override
    public Class<? extends MultiOutputDocumentTransformer> getSecureDocumentProcessorClass() {
        return null;
    }

    /** No response component. */
    @Override
    public Class<? extends AbstractResponseTransformer> getSecureResponseTransformerClass() {
        return null;
    }

    @Override
    public void setNumberOfPartitions(long partitions) {
        this.numberOfPartitions = partitions;
    }

    @Override
    public long getNumberOfPartitions() {
        return numberOfPartitions;
    }

    @Override
    public PartialList<BradatoPrincipal> searchForGroups(int start, int count, boolean initiateFaceting) {
        // The paging and faceting arguments are ignored here and in the four searches below; each
        // call answers with an empty list.
        return new PartialArrayList<BradatoPrincipal>(0);
    }

    @Override
    public PartialList<BradatoPrincipal> searchForUsers(int start, int count, boolean initiateFaceting) {
        return new PartialArrayList<BradatoPrincipal>(0);
    }

    @Override
    public PartialList<BradatoPrincipal> searchForMembersOfGroup(String groupGuid, int start, int count, boolean initiateFaceting) {
        return new PartialArrayList<BradatoPrincipal>(0);
    }

    @Override
    public PartialList<BradatoPrincipal> searchForParentGroups(String principalGuid, int start, int count, boolean initiateFaceting) {
        return new PartialArrayList<BradatoPrincipal>(0);
    }

    @Override
    public PartialList<BradatoPrincipal> searchForPrincipals(String query, int start, int count, boolean initiateFaceting) {
        return new PartialArrayList<BradatoPrincipal>(0);
    }

    @Override
    public BradatoPrincipal searchForPrincipal(String principalGuid, String userClass) {
        // Null for every GUID and user class, since this model keeps no principals.
        return null;
    }

    @Override
    public BradatoAcl getAclForDocument(String fedid) {
        // Null for every document id, since no ACL is stored.
        return null;
    }

    /**
     * Boxes the same flag as isAllowUnsecuredDocuments, so with this class the answer is never
     * null.
     */
    @Override
    public Boolean allowsAnonymousAccessToUnsecuredDocuments() {
        return allowUnsecuredDocuments;
    }
}
