package com.bradato.security.model;

import com.bradato.app.Bradato;
import com.bradato.bus.PsbProperties;
import com.bradato.lucene.index.ZoneConfig;
import com.bradato.platform.transformer.query.AbstractQueryTransformer;
import com.bradato.platform.transformer.response.AbstractResponseTransformer;
import com.bradato.platform.util.Pair;
import com.bradato.platform.util.PartialArrayList;
import com.bradato.platform.util.PartialList;
import com.bradato.platform.util.PlatformContext;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.DocumentOutputClient;
import com.bradato.sdk.client.SearchClient;
import com.bradato.sdk.error.IndexWorkflowError;
import com.bradato.sdk.error.PrincipalsError;
import com.bradato.sdk.error.SecurityError;
import com.bradato.sdk.ingest.BulkUpdate;
import com.bradato.sdk.ingest.Commit;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IndexMessage;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestField;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.ingest.Optimize;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.schema.SchemaField.LowerCaseMode;
import com.bradato.sdk.schema.SchemaField.TokenizeMode;
import com.bradato.sdk.schema.SchemaField.Type;
import com.bradato.sdk.search.QueryFeedback;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchDocumentList;
import com.bradato.sdk.search.SearchField;
import com.bradato.sdk.search.SearchFieldValue;
import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.Sort.SortOrder;
import com.bradato.sdk.search.query.AccessControlQuery;
import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.BooleanOrQuery;
import com.bradato.sdk.search.query.FilterQuery;
import com.bradato.sdk.search.query.GraphQuery;
import com.bradato.sdk.search.query.JoinClause;
import com.bradato.sdk.search.query.JoinMode;
import com.bradato.sdk.search.query.JoinQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.query.phrase.AnchorFilter;
import com.bradato.sdk.search.query.phrase.PhraseNear;
import com.bradato.sdk.search.query.phrase.WildcardTerm;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoAclEntry;
import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPermission;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipal.PrincipalType;
import com.bradato.sdk.security.BradatoPrincipalAlias;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.sdk.server.component.ingest.MultiOutputDocumentTransformer;
import com.bradato.security.api.ContentSecurityModel;
import com.bradato.security.api.PrincipalResolver;
import com.bradato.security.transformer.ingest.ProcessSecureDocument;
import com.bradato.security.transformer.query.SecureQueryTransformer;
import com.bradato.security.transformer.response.SecureResponseTransformer;
import com.bradato.security.util.HiddenZoneQueryChecker;
import com.bradato.security.util.SecurityUtils;
import com.bradato.service.ServiceFactory;
import com.bradato.util.BradatoLogger;
import com.bradato.util.query.QueryParameterSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections.map.LRUMap;
import org.springframework.beans.factory.InitializingBean;

/**
 * Full security model supporting principals, groups, and documents and ACLs.
 * The security model provides a way to enforce fine-grained access
 * control throughout the content ingestion, indexing and search process.
 * <p/>
 * The model names the classes used for secure document processing,
 * query transformation and response transformation, and also acts as the
 * default principal resolver.
 * <p/>
 * How security works during ingestion is as follows:
 * <ul>
 * <li>Documents are processed by a document processor configured to enforce security.</li>
 * <li>A document may carry an BradatoPrincipal, an BradatoGroupMembership or an BradatoAcl.</li>
 * <li>The document processor will convert the principal/membership/acl into the low-level
 * fields used to enforce security.</li>
 * <ul><li>
 *  The principal is stored in its own document.
 * </li><li>The acl is stored as a list of user or group GUID's as well as a list of Denied access GUID's as fields on the document.
 * </ul>
 * </ul>
 * <p/>
 * How security works during search is as follows:
 * <ul>
 * <li>User requests use this ContentSecurityModel interface to modify queries
 * on the way in and modify results on the way out.</li>
 * <li>The query is rewritten into an access control query that looks up all
 * the groups of the user and uses the read/deny read fields on documents to
 * determine which results may be returned.</li>
 * <li>Any result that has a user listed in its deny field will not be returned.</li>
 * <li>On the way out, the response query is reverted to the original user query.</li>
 * </ul>
 * Note that when the user is an administrative user, the security filter is not added.
 */
public class FullSecurityModelImpl implements ContentSecurityModel, PrincipalResolver, 
    InitializingBean {

    /**
     * These prefixes start the IDs of principal documents ("prin:" plus GUID) and association
     * documents ("grpmem:" plus subject GUID, "&", object GUID).
     */
    public static final String PRIN_DOCID_PREFIX = "prin:";
    public static final String PRIN_GROUP_MEM_PREFIX = "grpmem:";
    
    private static final BradatoLogger log = BradatoLogger.getLogger(FullSecurityModelImpl.class);
    /**
     * Both values are built once when the class loads and shared by all instances.
     */
    private static final Query contentDocsQueryFilter = getFindAllContentDocumentsQuery(); 
    private static final BradatoAcl anonymousAcl = generateAnonymousAcl();

    private boolean allowUnsecuredDocuments = false;
    private boolean allowUpdates = false;
    private boolean storeSecurityFields = true;

    private String ingestWorkflow;
    private String searchWorkflow;
    private String responseWorkflow = "defaultResponse";
    
    private final boolean doPrincipalPersistence;
    private final boolean doAclPersistence;
    private final boolean doQuerySecurity;
    
    /**
     * When true, group memberships of a principal without group members are stored as values of
     * the multi-valued object guid field on the principal document instead of as separate
     * association documents.
     */
    private boolean persistGroupMembershipWithPrincipal = false;
    
    private boolean deleteAclsOnDeleteByQuery = true;
    /**
     * By default principal names are resolved by this model, through its own cache and principal
     * index.
     */
    private PrincipalResolver principalResolver = this;
    
    /**
     * The default capacity of 1000 can be overridden by the
     * security.model.full.principalIdCacheSize property.
     */
    private int principalIdMaxCacheSize = PsbProperties.getProperty("security.model.full.principalIdCacheSize", 1000);
    private Map<String, BradatoPrincipalKey> principalIdCache = null;
    private boolean useIndexForPrincipalIds = true;
    private boolean warnOnDocumentsWithNoAcl = true;
    
    private long numberOfPartitions = 1;
    
    private SearchClient docSearch = null;
    private SearchClient prinSearch = null;
    
    /**
     * Each thread gets its own checker, created on first use.
     */
    private final ThreadLocal<HiddenZoneQueryChecker> sqlMvfZoneChecker = new ThreadLocal<HiddenZoneQueryChecker>() {
        
        @Override
        protected HiddenZoneQueryChecker initialValue() {
            return new HiddenZoneQueryChecker(ZoneConfig.getZoneName("aisql", "virtual_tables"));
        }
    };
    
    /**
     * Default constructor. Essentially a call to this constructor:
     * <p>FullSecurityModelImpl(true, true, true)</p>
     */
    public FullSecurityModelImpl() {
        this(true, true, true);
    }
    
    /**
     * Complex constructor. Be careful when creating your own properly strategy using this method. 
     * If you do not persist the principals and content ACLs then the query time filtering of 
     * content documents will not work at all.
     * @param persistPrincipals set true to persist a document for each principal or false to remove the principal persistence from this strategy.
     * @param persistAcls set true to persist acl information on each document or false to remove the acl persistence from this strategy
     * @param secureQueries set true to transform queries and results to make the content secure.
     * @throws IllegalArgumentException if you specify secureQueries and do not persist both principals and ACLs since there is nothing on which to join.
     */
    public FullSecurityModelImpl(boolean persistPrincipals, boolean persistAcls, boolean secureQueries) {
        doPrincipalPersistence = persistPrincipals;
        doAclPersistence = persistAcls;
        doQuerySecurity = secureQueries;
        
        // Query security joins content documents against principal documents through the ACL
        // fields, so it only works when both principals and ACLs are persisted; any other
        // combination with secureQueries is rejected here.
        if (doQuerySecurity && (!doPrincipalPersistence || !doAclPersistence)) {
            throw new IllegalArgumentException("Can not have secure queries, without also persisting principals and ACLs");
        }
    }

    @Override
    public void createSchema(Schema defaultSchema) throws BradatoException {
        // The realm ID for a user to show which user repository the user is from
        SchemaField realmId = createIdField("security.realmid", "SecurityRealmID");
        // Case-insensitive storage matches the lower-casing done by getNormalizedValue.
        realmId.setLowerCaseMode(LowerCaseMode.YES);
        defaultSchema.addField(realmId);
        
        // Identity of the user or group within a user repository
        SchemaField principalId = createIdField("security.principalid", "PrincipalID");
        principalId.setLowerCaseMode(LowerCaseMode.YES);
        defaultSchema.addField(principalId);
        
        // Used to link the USER record to all associations made by this principal
        SchemaField recordsetId = createIdField("security.recordsetid", "RecordSetID"); 
        defaultSchema.addField(recordsetId);
        
        // USER, GROUP
        SchemaField principalType = createIdField("security.principaltype", "PrincipalType");
        defaultSchema.addField(principalType);
        
        // Plain text name of the user
        SchemaField principalNameSchemaField = createStringField("security.principalname", "PrincipalName");
        defaultSchema.addField(principalNameSchemaField);
        
        // The normalized guid for this principal
        SchemaField principalGuid = createIdField("security.principal.guid", "PrincipalGUID");
        // Principal GUID and object GUID are the join keys of the ACL and graph queries.
        principalGuid.addProperty("join.cachePolicy", "static");
        defaultSchema.addField(principalGuid);
        
        SchemaField principalPseudoGroup = createIdField("security.principal.pseudo.group", "PrincipalPseudoGroup");
        defaultSchema.addField(principalPseudoGroup);
        
        // The domain type for an application role
        SchemaField apisDomainType = createIdField("apisecurity.domaintype", "ApiSecurityDomainType");
        apisDomainType.setLowerCaseMode(LowerCaseMode.YES);
        defaultSchema.addField(apisDomainType);
        
        // The domain ID for an application role
        SchemaField apisDomainId = createIdField("apisecurity.domainid", "ApiSecurityDomainId");
        apisDomainId.setLowerCaseMode(LowerCaseMode.YES);
        defaultSchema.addField(apisDomainId);

        // The role name for an application role
        SchemaField apisRoleName = createIdField("apisecurity.rolename", "ApiSecurityRoleName");
        defaultSchema.addField(apisRoleName);

        // GUIDs of the users or groups granted read access to a document
        SchemaField securityReadField = createIdField("security.read", "GrantReadAccess");
        securityReadField.setMultiValue(true);
        // Real-time follows allowUpdates as it is when the schema is created; changing the flag
        // afterwards does not change an existing schema.
        securityReadField.setRealTime(allowUpdates);
        // Hidden fields are not returned unless requested by name; processQuery adds them for
        // admins.
        securityReadField.addProperty("store.hidden", "true");
        defaultSchema.addField(securityReadField);
        
        // GUIDs of the users or groups denied read access to a document
        SchemaField securityDenyField = createIdField("security.denyread", "DenyReadAccess");
        securityDenyField.setMultiValue(true);
        securityDenyField.setRealTime(allowUpdates);
        securityDenyField.addProperty("store.hidden", "true");
        defaultSchema.addField(securityDenyField);


        ///////////
        // Query-time social graph indexing
        // the principal that is the subject of an association
        SchemaField prinSubjectGuid = createIdField("security.principal.subject.guid", "PrincipalSubjectGUID");
        defaultSchema.addField(prinSubjectGuid);

        // the relationship between the subject and the object for the document
        SchemaField assocPredicateField = createIdField("security.principal.assoc.predicate", "PrincipalAssocPredicate");
        defaultSchema.addField(assocPredicateField);

        // this value is written to the principal documents and the association documents;
        // it is multi-valued only when group memberships are persisted with the principal
        SchemaField prinObjectGuid = createIdField("security.principal.object.guid", "PrincipalObjectGUID");
        // Multi-value follows persistGroupMembershipWithPrincipal when the schema is created; with
        // the flag set, the principal document holds its own GUID plus one value per group.
        prinObjectGuid.setMultiValue(persistGroupMembershipWithPrincipal);
        prinObjectGuid.addProperty("join.cachePolicy", "static");
        defaultSchema.addField(prinObjectGuid);
    }

    private SchemaField createIdField(String name, String display) {
        SchemaField sf = new SchemaField(name, Type.STRING);
        sf.setDisplayName(display);
        // Whether the security fields are stored depends on storeSecurityFields as set before
        // createSchema runs.
        sf.setStored(isStoreSecurityFields());
        sf.setTokenizeMode(TokenizeMode.NO);
        sf.setSort(false);
        return sf;
    }
    private SchemaField createStringField(String name, String display) {
        SchemaField sf = new SchemaField(name, Type.TEXT);
        sf.setDisplayName(display);
        sf.setStored(isStoreSecurityFields());
        sf.setSort(true);
        return sf;
    }
    @Override
    public Class<? extends MultiOutputDocumentTransformer> getSecureDocumentProcessorClass() {
        // With neither persistence option there is nothing to write, so no ingest processor is
        // used.
        if (!doPrincipalPersistence && !doAclPersistence)
            return null;
        
        return ProcessSecureDocument.class;
    }

    @Override
    public Class<? extends AbstractQueryTransformer> getSecureQueryTransformerClass() {
        if (doQuerySecurity)
            return SecureQueryTransformer.class;
        
        return null;
    }

    @Override
    public Class<? extends AbstractResponseTransformer> getSecureResponseTransformerClass() {
        if (doQuerySecurity)
            return SecureResponseTransformer.class;
        
        return null;
    }
    
    @Override
    public void onStartup() throws BradatoException {
        try {
            // Content lookups use the configured search workflow, while principal lookups use the
            // "searchPrincipals" workflow.
            docSearch = ServiceFactory.getService(SearchClient.class);
            docSearch.setClientWorkflow(searchWorkflow);
            
            prinSearch = ServiceFactory.getService(SearchClient.class);
            prinSearch.setClientWorkflow("searchPrincipals");
        } catch (BradatoException ae) {
            // The original error code is kept so callers see the same cause.
            throw new BradatoException(ae.getErrorCode(), ae, "Error setting up SDK clients");
        }        
    }
    
    private BradatoPrincipal getAdminUser() {
        // The first configured admin user is used; with none configured, the iterator throws
        // NoSuchElementException.
        return Bradato.getInstance().getConfiguration().getSecurityInfo().getAdminUsers().iterator().next();
    }

    @Override
    public void processDocument(IngestDocument doc, DocumentOutputClient out) throws BradatoException {
        // With persistence switched off the corresponding objects are ignored, as if the document
        // did not carry them.
        BradatoAcl acl = doAclPersistence ? doc.getAcl() : null;
        BradatoPrincipal principal = doPrincipalPersistence ? doc.getPrincipal() : null;
        BradatoGroupMembership membership = doPrincipalPersistence ? doc.getGroupMembership() : null;
        
        if (principal != null && acl != null) {
            PlatformContext.get().getProcessingResult().warn(
                doc,
                IndexWorkflowError.DOCUMENT_WARNING,
                "No File/ACL content can be processed on a document with a Principal on it.  Ignoring the file content.");
        }

        try {
           
            // Order sets precedence: a principal beats a group membership, which beats a document
            // already in the principals zone, which beats ACL handling. A document with both a
            // principal and an ACL has its ACL ignored, as the warning above says.
            if (principal != null) {
                log.trace("processing document with principal %s for security", doc.getId());
                processPrincipal(principal, doc.getMode(), out);
            } else if (membership != null) {
                log.trace("processing document with group membership %s for security", doc.getId());
                processMembership(membership, doc.getMode(), out);
            } else if ("security/principals".equals(doc.getZone())) {
                // pass zone through
                out.feed(doc);
            } else {
                if (acl != null) {
                    log.trace("processing document with acl %s for security", doc.getId());
                    resolveAcl(doc, acl);
                    out.feed(doc);
                } else if (isPartialUpdate(doc)) {
                    // A partial update without an ACL leaves the existing security fields as they are.
                    log.trace("processing anonymous partial update %s for security", doc.getId());
                    // Resolving the anonymous ACL here would replace the document's stored read
                    // and deny fields.
                    out.feed(doc);
                } else {
                    log.trace("processing anonymous document %s for security", doc.getId());
                    // Content without an ACL gets the anonymous user's GUID in security.read. The
                    // access control query only matches that GUID when allowUnsecuredDocuments is
                    // set, so otherwise only admins, who skip filtering, see these documents.
                    resolveAcl(doc, anonymousAcl);
                    out.feed(doc);
                    
                    // don't caution about doc with no ACL if ACL processing is off...
                    if ( warnOnDocumentsWithNoAcl && doAclPersistence && doQuerySecurity && isAdd(doc) && !allowUnsecuredDocuments) {
                        PlatformContext.get().getProcessingResult().warn(
                            doc,
                            IndexWorkflowError.DOCUMENT_WARNING,
                            "Document has no ACL associated with it and will only be viewable by Administrative users unless allowUnsecuredDocuments is true");
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including runtime exceptions, is reported as a security processing
            // error with the cause attached.
            throw new BradatoException(SecurityError.ERROR, ex, "error during security processing");
        }
    }

    /**
     * Builds the appropriate "security.read" and "security.denyread" fields on the
     * document from the ACL object. Most subclasses will not want to override this method and normally here
     * simply for extensibility.
     */
    protected void resolveAcl(IngestDocument doc, BradatoAcl acl) throws BradatoException {
    	// Both fields are set even when the ACL has no READ entries, so existing values are
    	// replaced by empty fields. Entries without READ permission are skipped. For example, a
    	// group G allowed read and user U denied read give security.read=[G's GUID] and
    	// security.denyread=[U's GUID]. When acl is null no fields are written, but the ACL is
    	// still cleared.
    	if (acl != null) {
    		IngestField allow = new IngestField("security.read");
    		IngestField deny = new IngestField("security.denyread");
    		
    		for (Iterator<BradatoAclEntry> iter = acl.iterator(); iter.hasNext();) {
                BradatoAclEntry entry = iter.next();
    			if (entry.checkPermission(BradatoPermission.READ)) {
    				
    				if (entry.isNegative()) {
    				    // The key may come from an index lookup through the principal resolver
    				    // when the principal carries none.
    				    deny.addValue(getBradatoPrincipalKey(entry.getBradatoPrincipal()).getGuid());
    				} else {
    				    allow.addValue(getBradatoPrincipalKey(entry.getBradatoPrincipal()).getGuid());
    				}
    			}
    		}
    		
    		doc.setField(allow);
    		doc.setField(deny);
		}
		
		// Clear the ACL now that it has been converted into fields.
		doc.setAcl(null);
    }
    
    private boolean isPartialUpdate(IngestDocument doc) {
        // Modes other than the three partial ones are not partial updates.
        switch (doc.getMode()) {
            case PARTIAL: return true;
            case PARTIAL_APPEND_VALUES: return true;
            case PARTIAL_REMOVE_VALUES: return true;
        }
        return false;
    }
    
    private boolean isAdd(IngestDocument doc) {
        return doc.getMode() == DocumentMode.ADD || doc.getMode() == DocumentMode.CREATE;
    }
    
    @Override
    public List<QueryFeedback> processQuery(QueryRequest query) throws BradatoException {
        List<QueryFeedback> feedback = new ArrayList<QueryFeedback>();
        
        // Reset the documents/principals zone filter
        Set<String> queryZones = query.getZones();
        // The principals zone is always added because the ACL join reads principal documents. A
        // request with no zones is widened to every zone with "*".
        Set<String> zones = new HashSet<String>();
        zones.add("security/principals");
        if (queryZones != null) {
            zones.addAll(queryZones);
        } else {
            zones.add("*");
        }
        query.setZones(zones);
        
        BradatoPrincipal user = query.getPrincipal();
        if (user == null && allowUnsecuredDocuments) {
            feedback.add(new QueryFeedback(toString(), "No principal information specified, searching as anonymous.", ""));
            user = BradatoPrincipal.ANONYMOUS_USER;
        } else if (user == null) {
            throw new BradatoException(SecurityError.NO_PRINCIPAL_SPECIFIED, "Security is enabled but no principal information is specified on the query request.");
        }
        
        // The principal ID is replaced by the resolved key's ID before the admin check, so
        // resolution runs for every user. An unknown user makes the resolver throw
        // USER_DOES_NOT_EXIST and the query fails.
        user.setPrincipalId(getBradatoPrincipalKey(user).getPrincipalId());
        boolean isAdmin = isAdminUser(user);
        
        if (isAdmin) {
            log.trace("Skipping query filter for administrative user %s on query %s.", user, query);
            // request the hidden security fields along with all other fields
            if (query.getFields() == null) {
                // Fields are added only when the request names none, so admins get every field
                // plus the hidden security fields; an explicit field list is left unchanged.
                query.addField("*");
                query.addField("security.read");
                query.addField("security.denyread");
            }
            return feedback;
        } else {
            log.trace("Processing query for user %s on query %s", user, query);
        }
        
        // This check comes after the admin shortcut, so an admin principal is never rejected here.
        if (!allowUnsecuredDocuments && user.isAnonymous()) {
            throw new BradatoException(SecurityError.ANONYMOUS_DISALLOWED, "Error: denied access to anonymous user since unsecured documents aren't allowed.");
        }
        
        Query original = query.getQuery();
        // This marker lets processResponse find the user's query inside the rewritten ACL query
        // and restore it. The parameter name, spelling included, must match the selector in
        // processResponse.
        original.setParameter("security.orginal.query", Boolean.TRUE.toString());
        Query aclJoinQuery = createAclJoinQuery(user.getRealmId(), user.getPrincipalId(), query.getQuery());
        query.setQuery(aclJoinQuery);
        
        log.trace("Generated ACL join query: %s.", aclJoinQuery);
                    
        if (query.isDebug()) {
            if (isAdmin) {
                feedback.add(new QueryFeedback(toString(), "Security filtering added.", query.toString()));
            } else {
                feedback.add(new QueryFeedback(toString(), "Security filtering added.", ""));
            }
        }
        
        return feedback;
    }

    @Override
    public QueryResponse processResponse(QueryResponse response) throws BradatoException {
        // First, get the query, user and admin flag
        QueryRequest request = response.getQueryRequest();
        Query query = request.getQuery();
        BradatoPrincipal user = request.getPrincipal();
        
        // Null principals are handled as in processQuery.
        if (user == null && allowUnsecuredDocuments) {
            user = BradatoPrincipal.ANONYMOUS_USER;
        } else if (user == null) {
            throw new BradatoException(SecurityError.NO_PRINCIPAL_SPECIFIED, "Security is enabled but no principal information is specified on the query request.");
        }

        // If the user is an admin user, bail without compromising the request
        boolean isAdmin = isAdminUser(user);
        if (isAdmin) {
            log.trace("Skipping response filter for administrative user %s on query %s.", user, query);
            return response;
        }
        
        // Last but not least really revert the query
        Query orginalQuery = query.getFirstNode(new QueryParameterSelector("security.orginal.query", Boolean.TRUE.toString()));
        // Without the marker, as for requests never rewritten, the response query is left
        // unchanged.
        if (orginalQuery != null) {
            log.trace("Reverting Response query to original user query");
            request.setQuery(orginalQuery);
        }
        
        return response;
    }
    
    private BulkUpdate newBulkDelete(Query query) throws BradatoException {
        BulkUpdate update = new BulkUpdate();
        update.setDocumentMode(DocumentMode.DELETE);
        update.setZones("security/principals");
        update.setQuery(query);
        return update;
    }
    
    private void processPrincipal(BradatoPrincipal principal, DocumentMode mode, DocumentOutputClient out) throws BradatoException {
        switch (mode) {
            case PARTIAL:
            case ADD:
            case CREATE:
                // The delete and the feed share one message group so the old record set is
                // replaced as a unit. Principal documents and the association documents made from
                // them all carry the principal GUID as security.recordsetid, so this delete
                // removes the principal and every membership stored with it before the new ones
                // are fed. PARTIAL is therefore a full replacement, not a merge.
                out.startMessageGroup();
                try {
                    out.bulkUpdate(newBulkDelete(termQuery("security.recordsetid", getBradatoPrincipalKey(principal).getGuid())));
                    out.feed(toBradatoDocuments(principal));
                } finally {
                    try {
                        out.endMessageGroup();
                    } catch (BradatoException aex) {
                        throw new BradatoException(SecurityError.ERROR, aex, "error ending message group during security processing");
                    }
                }
                break;
                
            case DELETE:
                // Deleting the record set removes the principal and the association documents
                // stored with it.
                out.bulkUpdate(newBulkDelete(termQuery("security.recordsetid", getBradatoPrincipalKey(principal).getGuid())));
                break;
                
            default:
                throw new BradatoException(SecurityError.ERROR, "Unknown document mode for BradatoPrincipal persistence - %s", mode.toString());
        }
    }
    
    private void processMembership(BradatoGroupMembership membership, DocumentMode mode, DocumentOutputClient out) throws BradatoException {
        // For a user GUID U1 joining group G1 the ID is "grpmem:U1&G1". It has the same form as
        // the IDs built in toBradatoDocuments, which lets the DELETE branch address the stored
        // document.
        String membershipDocId =  PRIN_GROUP_MEM_PREFIX + membership.getPrincipalKey().getGuid() + '&' + membership.getGroupKey().getGuid();
        switch (mode) {
            case PARTIAL:
            case ADD:
            case CREATE:
                // The record set ID passed here is the membership document ID, not a principal
                // GUID, so these association documents are not removed when a principal's record
                // set is deleted. Only the DELETE branch below removes them, by table and ID.
                out.feed(toBradatoDocuments(membership.getGroupKey(), membership, membershipDocId));
                break;
                
            case DELETE:
                BooleanAndQuery andQuery = new BooleanAndQuery();
                andQuery.add(new PhraseQuery("table", "AIE.prinassociations"));
                // An alias is stored in both directions, so its reverse association document goes too.
                andQuery.add(membership instanceof BradatoPrincipalAlias ? new BooleanOrQuery(new PhraseQuery(".id", membershipDocId),
                        new PhraseQuery(".id", PRIN_GROUP_MEM_PREFIX + membership.getGroupKey().getGuid() + '&' + membership.getPrincipalKey().getGuid()))
                        : new PhraseQuery(".id", membershipDocId));
                out.bulkUpdate(newBulkDelete(andQuery));
                break;
                
            default:
                throw new BradatoException(SecurityError.ERROR, "Unknown document mode for BradatoGroupMembership persistence - %s", mode.toString());
        }
    }
    
    private List<IngestDocument> toBradatoDocuments(BradatoPrincipalKey principalKey, BradatoGroupMembership membership, String recordSetId) throws BradatoException {
        String prinGuid = principalKey.getGuid();
        List<IngestDocument> docs = new ArrayList<IngestDocument>();

        IngestDocument assocDoc;
        List<Pair<BradatoPrincipalKey, BradatoPrincipalKey>> subjectObjectList = new ArrayList<Pair<BradatoPrincipalKey, BradatoPrincipalKey>>();
        
        // check for aliases
        String predicate = "is-member-of";
        // An alias is stored in both directions, so either principal reaches the other in graph
        // queries. Both directions use the same predicate.
        if(membership instanceof BradatoPrincipalAlias) {
            subjectObjectList.add(new Pair<BradatoPrincipalKey, BradatoPrincipalKey>(membership.getPrincipalKey(), membership.getGroupKey()));
            subjectObjectList.add(new Pair<BradatoPrincipalKey, BradatoPrincipalKey>(membership.getGroupKey(), membership.getPrincipalKey()));
        }
        else {
            subjectObjectList.add(new Pair<BradatoPrincipalKey, BradatoPrincipalKey>(membership.getPrincipalKey(), membership.getGroupKey()));
        }
        
        for(Pair<BradatoPrincipalKey, BradatoPrincipalKey> assoc : subjectObjectList) {
            BradatoPrincipalKey subject = assoc.getFirst();
            BradatoPrincipalKey object = assoc.getSecond();
            
            String subjectGuid = subject.getGuid();
            String objectGuid = object.getGuid();
            // Every association must involve the primary principal as subject or object. When
            // called from processMembership the primary key is the group key, so this check always
            // holds there.
            if (subjectGuid.equals(prinGuid) || objectGuid.equals(prinGuid)) {
                // OK
            }
            else {
                throw new BradatoException(PrincipalsError.INVALID_MEMBERSHIP, "memberships must have at least one association for the primary principal.  Primary principal=%s Subject principal=%s Object principal=%s", principalKey, subject, object);
            }
            // The document ID consists of the prefix grpmem; the subject GUID; an ampersand as a separator; and the object GUID
            String assocDocId = PRIN_GROUP_MEM_PREFIX + subjectGuid + '&' + objectGuid;
            assocDoc = createDocument(assocDocId, "AIE.prinassociations");
            assocDoc.setField("security.principal.subject.guid", subjectGuid);
            assocDoc.setField("security.principal.assoc.predicate", predicate);
            assocDoc.setField("security.principal.object.guid", objectGuid);
            assocDoc.setField("security.recordsetid", recordSetId);
            docs.add(assocDoc);
        }
        
        return docs;
    }

    /*
     * Return an BradatoAcl object that is assumed to be anonymous access.
     */
    public static BradatoAcl generateAnonymousAcl(){
        BradatoAcl anonAcl = new BradatoAcl();
        List<BradatoPermission> anonPerms = new ArrayList<BradatoPermission>();
        anonPerms.add(new BradatoPermission("read"));
        anonAcl.addEntry(new BradatoAclEntry(BradatoPrincipal.ANONYMOUS_USER, anonPerms, false));
        return anonAcl;
    }
    
    /**
     * Called to determine if the supplied user is an administration user for purposes of
     * security rewritings. Testing for an admin user will use the security
     * configuration of the running Bradato instance but subclasses can be 
     * more or less strict in their determination of admin privileges depending on the use
     * scenario the strategy intends to support. 
     * @param principal The principal to test if they are an admin user.
     * @return true if the supplied principal is an administration user.
     */
    protected boolean isAdminUser(BradatoPrincipal principal) {
        return Bradato.getInstance().getConfiguration().getSecurityInfo().isAdminUser(principal);
    }
    
    /*
     * Create a join query that will apply access control to a query based on
     * ACLs associated with a document.
     */
    protected Query createAclJoinQuery(String realmId, String principalId, Query originalQuery) {
        Query userQuery = new BooleanAndQuery(
                termQuery("table", "AIE.principals"),
                termQuery("security.realmid", getNormalizedValue(realmId)), 
                termQuery("security.principalid", getNormalizedValue(principalId)));

        userQuery = principalsZone(userQuery);
        // Starting from the user's principal document, the graph follows object GUIDs to matching
        // subject GUIDs, so group membership is expanded transitively. The principal document
        // stores its own GUID as both subject and object, so the user's own GUID is part of the
        // result, as the comment below notes. When memberships are persisted with the principal,
        // its object GUID field also holds its group GUIDs.
        userQuery = new GraphQuery(userQuery, "security.principal.object.guid", "security.principal.subject.guid"); // Anything we are a member of
        userQuery = principalsZone(userQuery); // Apply the propagation filter including our own ID
        
        // protect a document
        AccessControlQuery acl = new AccessControlQuery();
        acl.setQuery(originalQuery);
        acl.setPrincipalQuery(userQuery);
        acl.setAclField("security.principal.guid");
        acl.setAllowField("security.read");
        acl.setDenyField("security.denyread");
        
        if (allowUnsecuredDocuments) {
            // Documents secured with the anonymous ACL carry this GUID in security.read, so
            // setting it opens them to every user.
            acl.setAnonymousAcl(BradatoPrincipal.ANONYMOUS_USER_GUID); // allow access to documents with no ACL
        }
        
        // Test if the query refers to the sql mvf zone:
        try{
           // A correctly joined reference to the SQL MVF zone exempts that zone from filtering. An
           // incorrect join throws, only a warning is logged, and the query keeps full ACL
           // filtering.
           if (sqlMvfZoneChecker.get().usesZone(originalQuery)){           
                // This is the correctly joined query, so let it pass as-is
                log.debug("Query has a safe mvf sql zone join, so allow it through: %s", originalQuery);
                acl.setUnsecuredZones(sqlMvfZoneChecker.get().getZoneName());
            }
        } catch (HiddenZoneQueryChecker.UnsafeZoneReferenceException e) {
            log.warn(SecurityError.ERROR, "A query was seen that references the sql MVF zone but is incorrectly joined to it: %s", originalQuery);
        } 
        return acl;
    }
    
    /*
     * Create an ingestable document that is empty but has zone and table information
     * properly set up.
     */
    private IngestDocument createDocument(String id, String table) {
        IngestDocument doc = new IngestDocument(id);
        doc.setField("table", table);
        doc.setZone("security/principals");
        return doc;
    }

    /*
     * Create ingestable documents from principal objects
     */
    private IngestDocument[] toBradatoDocuments(BradatoPrincipal principal) throws BradatoException {
        BradatoPrincipalKey prinKey = getBradatoPrincipalKey(principal);
        String prinGuid = prinKey.getGuid();
        String prinDocId = PRIN_DOCID_PREFIX + prinGuid;
        List<IngestDocument> docs = new ArrayList<IngestDocument>();

        IngestDocument principalDoc = createDocument(prinDocId, "AIE.principals");
        
        // Realm and principal ID are lower-cased here and in createAclJoinQuery so that query-time
        // lookups match regardless of case.
        principalDoc.setField("security.realmid", getNormalizedValue(principal.getRealmId()));
        principalDoc.setField("security.principalid", getNormalizedValue(principal.getPrincipalId()));
        
        String prinName = principal.getName();
        principalDoc.setField("security.principalname", prinName);
        principalDoc.setField("security.principaltype", principal.getPrincipalType().toString());
        
        // All four fields hold the principal's own GUID: object and subject make the principal its
        // own start node in the graph query, principal.guid is the value compared against the ACL
        // fields, and recordsetid ties the record set together for deletes.
        principalDoc.setField("security.principal.object.guid", prinGuid);
        principalDoc.setField("security.principal.subject.guid", prinGuid);
        principalDoc.setField("security.principal.guid", prinGuid);
        principalDoc.setField("security.recordsetid", prinGuid);
        
        if (principal.getCorrelationId() != null)
            principalDoc.setCorrelationId(principal.getCorrelationId());
        
        Map<String, Object> properties = principal.getProperties();
        if (properties != null && properties.size() > 0) {
            for (Entry<String, Object> entry : properties.entrySet()) {
                // Each principal property becomes an extra field with the property name on the
                // principal document.
                principalDoc.addValue(entry.getKey(), IngestFieldValue.valueOf(entry.getValue()));
            }
        }
        
        docs.add(principalDoc);
        docs.addAll(toBradatoDocuments(principalDoc, principal));
        
        return docs.toArray(new IngestDocument[0]);
    }

    /**
     * 
     * Given a principal document and the matching BradatoPrincipal java object, produce a list of additional
     * IngestDocuments that contain the group membership information for that principal record. This can 
     * be used if group membership is stored in other fields of the principal record. This method
     * may add values to the principal document.
     * @param principalDoc ingest document representing the principal
     * @param principal object used to generate the principal doc, where other information may be stored (such as group membership) 
     * @return A list of ingest documents to add to the chain
     * @throws BradatoException 
     */
    protected List<IngestDocument> toBradatoDocuments(IngestDocument principalDoc, BradatoPrincipal principal) throws BradatoException {
        List<IngestDocument> newDocs = new ArrayList<IngestDocument>();
        // A group with members is never flattened onto its own document; it falls back to separate
        // association documents even when the flag is set.
        if (persistGroupMembershipWithPrincipal && !principalHasGroupMembers(principal)) {
            for(BradatoGroupMembership membership : principal.getGroupMemberships()) {
                
                String prinGuid = getBradatoPrincipalKey(principal).getGuid();
                
                BradatoPrincipalKey subject = membership.getPrincipalKey();
                BradatoPrincipalKey object = membership.getGroupKey();
                
                String subjectGuid = subject.getGuid();
                String objectGuid = object.getGuid();
                // Only memberships where this principal is the subject can be stored as extra
                // object GUID values; any other membership throws.
                if (subjectGuid.equals(prinGuid)) {
                    principalDoc.addValue("security.principal.object.guid", objectGuid);
                } 
                else if( objectGuid.equals(prinGuid)){
                    //              this should never happen because we called 'principalHasGroupMembers(principal)' which verifies this case and we wouldn't be 
                    //              executing the code here.
                    throw new BradatoException(SecurityError.INVALID_MEMBERSHIP, "internal error on memberships");
                }
                else {
                    // this should never happen
                    throw new BradatoException(SecurityError.INVALID_MEMBERSHIP, "memberships must have at least one association for the primary principal.  Primary principal=%s Subject principal=%s Object principal=%s",
                            principal, subject, object);
                }
            }
        }else {
            for (BradatoGroupMembership groupMembership : principal.getGroupMemberships()) {
                newDocs.addAll(toBradatoDocuments(principal, groupMembership));
            }
        }
        return newDocs;
    }
    private boolean principalHasGroupMembers(BradatoPrincipal principal) throws BradatoException {
        for (BradatoGroupMembership membership : principal.getGroupMemberships()) {
            // True when any membership names this principal as its group, meaning the principal
            // has members of its own.
            String prinGuid = getBradatoPrincipalKey(principal).getGuid();
            
            BradatoPrincipalKey object = membership.getGroupKey();
            
            String objectGuid = object.getGuid();
            if( objectGuid.equals(prinGuid)){
                return true;
            }
        }
        return false;
    }
    
    
    /*
     * Create an ingestable document from a group relationship
     */
    private List<IngestDocument> toBradatoDocuments(BradatoPrincipal principal, BradatoGroupMembership membership) throws BradatoException {
        IngestDocument assocDoc;
        
        String prinGuid = getBradatoPrincipalKey(principal).getGuid();
        List<IngestDocument> docs = new ArrayList<IngestDocument>();
        
        List<Pair<BradatoPrincipalKey, BradatoPrincipalKey>> subjectObjectList = new ArrayList<Pair<BradatoPrincipalKey, BradatoPrincipalKey>>();
        
        // check for aliases
        String predicate = "is-member-of";
        if(membership instanceof BradatoPrincipalAlias) {
            subjectObjectList.add(new Pair<BradatoPrincipalKey, BradatoPrincipalKey>(membership.getPrincipalKey(), membership.getGroupKey()));
            subjectObjectList.add(new Pair<BradatoPrincipalKey, BradatoPrincipalKey>(membership.getGroupKey(), membership.getPrincipalKey()));
        }
        else {
            subjectObjectList.add(new Pair<BradatoPrincipalKey, BradatoPrincipalKey>(membership.getPrincipalKey(), membership.getGroupKey()));
        }
        
        for(Pair<BradatoPrincipalKey, BradatoPrincipalKey> assoc : subjectObjectList) {
            BradatoPrincipalKey subject = assoc.getFirst();
            BradatoPrincipalKey object = assoc.getSecond();
            
            String subjectGuid = subject.getGuid();
            String objectGuid = object.getGuid();
            if (subjectGuid.equals(prinGuid) || objectGuid.equals(prinGuid)) {
                // OK
            }
            else {
                // this should never happen
                throw new BradatoException(SecurityError.INVALID_MEMBERSHIP, "memberships must have at least one association for the primary principal.  Primary principal=%s Subject principal=%s Object principal=%s",
                        principal, subject, object);
            }
            // The document ID consists of the prefix grpmem; the subject GUID; an ampersand as a separator; and the object GUID
            String assocDocId = PRIN_GROUP_MEM_PREFIX + subjectGuid + '&' + objectGuid;
            assocDoc = createDocument(assocDocId, "AIE.prinassociations");
            assocDoc.setField("security.principal.subject.guid", subjectGuid);
            assocDoc.setField("security.principal.assoc.predicate", predicate);
            assocDoc.setField("security.principal.object.guid", objectGuid);
            // Tying each association to the principal GUID lets the record set delete in
            // processPrincipal remove it together with the principal.
            assocDoc.setField("security.recordsetid", prinGuid);
            docs.add(assocDoc);
        }
        
        return docs;
    }
    
    /*
     * Normalize a value since all the principal fields must be matched in a case insensitive manner. 
     * We do this by lower-casing the value.
     */
    protected String getNormalizedValue(String value) {
        // Null is passed through unchanged.
        return value == null ? null : value.toLowerCase();
    }
    
    /*
     * Create a query that will find all content documents, i.e. documents that are
     * neither principals nor associations.
     */
    protected static Query getFindAllContentDocumentsQuery() {
        Query findPrincipals = termQuery("table", "AIE.principals");
        Query findPrinAssociations = termQuery("table", "AIE.prinassociations");
        
        BooleanOrQuery orExpr = new BooleanOrQuery(findPrincipals, findPrinAssociations);
        // The result matches every document whose table is neither the principals nor the
        // associations table.
        BooleanNotQuery notExpr = new BooleanNotQuery(orExpr);
        
        return notExpr;
    }

    public String getIngestWorkflow() {
        return ingestWorkflow;
    }

    public void setIngestWorkflow(String ingestWorkflow) {
        this.ingestWorkflow = ingestWorkflow;
    }

    public String getSearchWorkflow() {
        return searchWorkflow;
    }

    public void setSearchWorkflow(String searchWorkflow) {
        this.searchWorkflow = searchWorkflow;
    }


    public String getResponseWorkflow() {
        return responseWorkflow;
    }

    public void setResponseWorkflow(String responseWorkflow) {
        this.responseWorkflow = responseWorkflow;
    }

    public boolean isAllowUpdates() {
        return allowUpdates;
    }
    
    /**
     * Controls whether the security read and deny read fields are created as real time fields.
     */
    @Override
    public void setAllowUpdates(boolean value) {
        this.allowUpdates = value;
    }

    public boolean isAllowUnsecuredDocuments() {
        return allowUnsecuredDocuments;
    }

    /**
     * If set, this flag will allow documents with no ACLs to be seen by the outside world.
     * If not set, then documents without ACLs will only be viewed by admins.
     * @param allowUnsecuredDocuments true to allow unsecured documents
     */
    public void setAllowUnsecuredDocuments(boolean allowUnsecuredDocuments) {
        this.allowUnsecuredDocuments = allowUnsecuredDocuments;
    }

    public boolean isStoreSecurityFields() {
        return storeSecurityFields;
    }

    /**
     * If set to true, then security related fields will be stored in
     * the content repository.
     * 
     * @param storeSecurityFields true to store the security fields in the content store
     */
    public void setStoreSecurityFields(boolean storeSecurityFields) {
        this.storeSecurityFields = storeSecurityFields;
    }
    
    @Override
    public void reset() {
        principalIdCache.clear();
    }

    @Override
    public BradatoPrincipalKey resolvePrincipal(String realmId, String principalName)
            throws BradatoException {
        // The cache key joins realm and name without normalizing, e.g. "realm1:::user1". Names
        // that differ only in case are cached separately even though the index lookup is
        // case-insensitive.
        String lookup = realmId + ":::" + principalName;
        
        BradatoPrincipalKey key = principalIdCache.get(lookup);
        // More than one row is requested only so that duplicates can be detected below; only the
        // first document is used.
        int maxrows = 255;
        
        if (key == null) {
            log.trace("Lookup up principal key for %s", lookup);
            
            BooleanAndQuery query = new BooleanAndQuery();
            query.add(new PhraseQuery("security.realmid", getNormalizedValue(realmId)));
            PhraseQuery term = new PhraseQuery("security.principalname", getNormalizedValue(principalName));
            // Anchoring makes the phrase match the whole field value, not a part of it.
            term.setPhrase(AnchorFilter.equals(term.getPhrase()));
            query.add(term);
            
            QueryRequest req = new QueryRequest(query);
            req.setRows(maxrows);
            
            log.trace("Running query for %s via %s", lookup, query);
            
            QueryResponse resp = null;
            try {
                resp = prinSearch.search(req);
            } catch (BradatoException ae) {
                throw new BradatoException(SecurityError.COMMUNICATION_ERROR, ae, "Failed to lookup user in index");
            }
            
            // No match means the user is unknown; more than one match means realm and name do not
            // identify a single principal. Both cases throw and nothing is cached.
            if (resp.getTotalRows() == 0)
                throw new BradatoException(SecurityError.USER_DOES_NOT_EXIST, "User %s not found in index.", lookup);
            
            if (resp.getTotalRows() > 1)
                throw new BradatoException(SecurityError.INCOMPATIBLE_PRINCIPAL_DATA, "Principal with realm [%s] and name [%s] exists more than once in the index", realmId, principalName);

            SearchDocument doc = resp.getDocuments().get(0);
            SearchFieldValue principalId = doc.getFirstValue("security.principalid"); 
            
            if (principalId == null)
                throw new BradatoException(SecurityError.INCOMPATIBLE_PRINCIPAL_DATA, "Principal with realm [%s] and name [%s] is missing %s", realmId, principalName, "security.principalid");
            
            // The key uses the caller's realm ID as given, not the lower-cased value used in the
            // query.
            key = new BradatoPrincipalKey(realmId, principalId.stringValue());
            
            log.trace("Found principal id: %s for user: %s", principalId.stringValue(), lookup);
            // Entries stay until the cache evicts them or reset clears it on a commit or optimize.
            principalIdCache.put(lookup, key);
        }
        
        return key;
    }

    public PrincipalResolver getPrincipalResolver() {
        return principalResolver;
    }

    public void setPrincipalResolver(PrincipalResolver principalResolver) {
        this.principalResolver = principalResolver;
    }

    /*
     * Get the principal key from the BradatoPrincipal or perform lookup on principal Id by name
     */
    protected BradatoPrincipalKey getBradatoPrincipalKey(BradatoPrincipal principal) throws BradatoException {
        BradatoPrincipalKey key = principal.getPrincipalKey();
        
        // Without a key, a resolver and index lookups enabled, this returns null.
        if (key == null && principalResolver != null && useIndexForPrincipalIds) {
            log.trace("Trying to resolve principal for realm: %s name: %s", principal.getRealmId(), principal.getName());
            key = principalResolver.resolvePrincipal(principal.getRealmId(), principal.getPrincipalName()); 
        }
        
        return key;
    }

    public boolean isUseIndexForPrincipalIds() {
        return useIndexForPrincipalIds;
    }

    public void setUseIndexForPrincipalIds(boolean useIndexForPrincipalIds) {
        this.useIndexForPrincipalIds = useIndexForPrincipalIds;
    }
    
    @Override
    public void afterPropertiesSet() {
        // The cache is created only here, with the capacity set at this moment; changing
        // principalIdMaxCacheSize later has no effect on it. Until this runs, principalIdCache is
        // null and resolvePrincipal, reset and getPrincipalIdCurrentCacheSize cannot be used. The
        // map is synchronized because lookups can come from several threads.
        principalIdCache = Collections.synchronizedMap(new LRUMap(principalIdMaxCacheSize));
    }

    public int getPrincipalIdMaxCacheSize() {
        return principalIdMaxCacheSize;
    }

    public void setPrincipalIdMaxCacheSize(int principalIdCacheSize) {
        this.principalIdMaxCacheSize = principalIdCacheSize;
    }
    
    public int getPrincipalIdCurrentCacheSize() {
        return principalIdCache.size();
    }

    @Override
    public void processIndexMessage(IndexMessage msg) {
        // Commits and optimizes can change principal documents, so cached principal keys are
        // dropped and looked up again.
        if (principalResolver != null && (msg instanceof Commit || msg instanceof Optimize)) {
            principalResolver.reset();
        }
    }

    public boolean isWarnOnDocumentsWithNoAcl() {
        return warnOnDocumentsWithNoAcl;
    }

    public void setWarnOnDocumentsWithNoAcl(boolean warnOnDocumentsWithNoAcl) {
        this.warnOnDocumentsWithNoAcl = warnOnDocumentsWithNoAcl;
    }

    public boolean isPersistGroupMembershipWithPrincipal() {
        return persistGroupMembershipWithPrincipal;
    }

    public void setPersistGroupMembershipWithPrincipal(boolean persistGroupMembershipWithPrincipal) {
        this.persistGroupMembershipWithPrincipal = persistGroupMembershipWithPrincipal;
    }

    public boolean isDeleteAclsOnDeleteByQuery() {
        return deleteAclsOnDeleteByQuery;
    }

    public void setDeleteAclsOnDeleteByQuery(boolean deleteAclsOnDeleteByQuery) {
        this.deleteAclsOnDeleteByQuery = deleteAclsOnDeleteByQuery;
    }

    @Override
    public void setNumberOfPartitions(long numPartitions) {
        numberOfPartitions = numPartitions;
    }

    @Override
    public long getNumberOfPartitions() {
        return numberOfPartitions;
    }

    /*
     * Utility for determining if a search expression uses any of the unique principal fields.
     * Such expressions are run as advanced query strings instead of wildcard searches.
     */
    private static boolean isSecurityFieldSearch(String search){
        if( search==null ){
            return false;
        }
        // Any mention of one of these field names anywhere in the text, not only as a field
        // prefix, selects the advanced query syntax.
        if(
                !search.contains("security.principalname") &&
                !search.contains("security.realmid") &&
                !search.contains("security.principalid") &&
                !search.contains("security.principaltype")
          ){
            return false;
        }
        return true;
    }

    /*
     * Simple query building helpers
     */
    private static Query termQuery(String field, String term) {
        return new PhraseQuery(field, term);
    }
    
    private static Query termWildcardQuery(String field, String term) {
        return new PhraseQuery(field, new WildcardTerm(term));
    }
    
    @Override
    public PartialList<BradatoPrincipal> searchForGroups(int startIdx, int size, boolean sortByName) throws BradatoException {
        Query query = termQuery("security.principaltype", PrincipalType.GROUP.toString());
        
        return executePrincipalQuery(query, startIdx, size, sortByName);
    }
    
    @Override
    public PartialList<BradatoPrincipal> searchForUsers(int startIdx, int size, boolean sortByName) throws BradatoException {
        Query query = termQuery("security.principaltype", PrincipalType.USER.toString());

        return executePrincipalQuery(query, startIdx, size, sortByName);
    }
    
    @Override
    public PartialList<BradatoPrincipal> searchForMembersOfGroup(String principalKeyGuid, int startIdx, int size, boolean sortByName) throws BradatoException {
        Query query = null;
        // With memberships on the principal, members are the principal documents whose object GUID
        // holds the group; otherwise they come from association documents with the membership
        // predicate.
        if (persistGroupMembershipWithPrincipal) {
            
            // Only principal documents carry a principal type, so this keeps association documents
            // out of the result; the group's own document holds its GUID too and is left out.
            Query isPrincipal = new BooleanAndQuery(PhraseQuery.matchAll("security.principaltype"),
                    new BooleanNotQuery(termQuery("security.principal.subject.guid", principalKeyGuid)));
            Query subjectGuid =
                    termQuery("security.principal.object.guid", principalKeyGuid);
            
            JoinClause joinClause = new JoinClause(principalsZone(subjectGuid), JoinMode.INNER, "security.principal.subject.guid", null);
            JoinQuery joinQuery = new JoinQuery(isPrincipal);
            joinQuery.add(joinClause);
            
            query = joinQuery;
            
        } else {
            Query isPrincipal = PhraseQuery.matchAll("security.principaltype");
            Query subjectGuid = new BooleanAndQuery(
                    termQuery("security.principal.object.guid", principalKeyGuid),
                    termQuery("security.principal.assoc.predicate", "is-member-of"));
            
            JoinClause joinClause = new JoinClause(principalsZone(subjectGuid), JoinMode.INNER, "security.principal.subject.guid", null);
            JoinQuery joinQuery = new JoinQuery(isPrincipal);
            joinQuery.add(joinClause);
            
            query = joinQuery;
        }
        
        return executePrincipalQuery(query, startIdx, size, sortByName);
    }
    
    private Query principalsZone(Query query) {
        return new FilterQuery(query,  new PhraseQuery(".zone", "security/principals"));
    }
    
    @Override
    public PartialList<BradatoPrincipal> searchForParentGroups(String principalKeyGuid, int startIdx, int size,
            boolean sortByName) throws BradatoException {
        Query query = null;
        if (persistGroupMembershipWithPrincipal) {
            Query isGroup = new BooleanAndQuery(termQuery("security.principaltype",  PrincipalType.GROUP.toString()),
                    new BooleanNotQuery(termQuery("security.principal.subject.guid", principalKeyGuid)));
            // With memberships on the principal, the principal's own document supplies the group
            // GUIDs through its object GUID values, matched against each group's own GUID.
            Query isMe =  new BooleanAndQuery(
                   termQuery("security.principal.subject.guid", principalKeyGuid),
                   termQuery("table", "AIE.principals"));
    
            JoinClause joinClause = new JoinClause(principalsZone(isMe), JoinMode.INNER, "security.principal.subject.guid", "security.principal.object.guid");
            JoinQuery joinQuery = new JoinQuery(isGroup);
            joinQuery.add(joinClause);
            
            query = joinQuery;
            
        } else {
            Query isGroup = termQuery("security.principaltype",  PrincipalType.GROUP.toString());
            Query subjectGuid = new BooleanAndQuery(
                    termQuery("security.principal.subject.guid", principalKeyGuid),
                    termQuery("security.principal.assoc.predicate", "is-member-of"));
  
            JoinClause joinClause = new JoinClause(principalsZone(subjectGuid), JoinMode.INNER, "security.principal.object.guid", null);
            JoinQuery joinQuery = new JoinQuery(isGroup);
            joinQuery.add(joinClause);
                
            query = joinQuery;
        }
        
        return executePrincipalQuery(query, startIdx, size, sortByName);
    }
    
    @Override
    public PartialList<BradatoPrincipal> searchForPrincipals(String search, int startIdx, int size, boolean sortByName) throws BradatoException {
        Query prinTable = termQuery("table", "AIE.principals"); 
        Query userQuery = null;
        if( isSecurityFieldSearch(search )){
            userQuery = new QueryString(search, "advanced");
        }
        else{
            // The search text is matched as a wildcard on name, realm and principal ID, and also
            // as a near-phrase of its hyphen-separated parts on the name.
            userQuery = new BooleanOrQuery(termWildcardQuery("security.principalname", search), new PhraseQuery("security.principalname", new PhraseNear(search.split("-"))), termWildcardQuery("security.realmid", search), termWildcardQuery("security.principalid", search));
        }
        Query query = new BooleanAndQuery(prinTable, userQuery);
        
        return executePrincipalQuery(query, startIdx, size, sortByName);
    }
    
    @Override
    public BradatoPrincipal searchForPrincipal(String realmId, String principalId) throws BradatoException {
        Query ctxRealmId = termQuery("security.realmid", realmId);
        Query ctxPrinId = termQuery("security.principalid", principalId);
        
        BooleanAndQuery principalExpression = new BooleanAndQuery(ctxRealmId, ctxPrinId);
        Query ctxTable = termQuery("table", "AIE.principals");
        
        Query query = new BooleanAndQuery(ctxTable, principalExpression);
        PartialList<BradatoPrincipal> principal = executePrincipalQuery(query, 0, 1, false);
        
        // At most one row is requested, so any other size means no match and null is returned.
        if (principal.size() == 1)
            return principal.get(0);
        else
            return null;
    }
    
    @Override
    public BradatoAcl getAclForDocument(String docid) throws BradatoException {
        BradatoAcl acl = new BradatoAcl();

        // Collect both the granted and the denied principals of the document
        addAclEntries(acl, docid, "security.read");
        addAclEntries(acl, docid, "security.denyread");
        
        // A document with neither granted nor denied principals gives null, not an empty ACL.
        if (!acl.iterator().hasNext())
            return null;
        
        return acl;
    }
    
    private void addAclEntries(BradatoAcl acl, String docid, String permissionField) throws BradatoException {
        Query aclQuery = termQuery(".id", docid);
        Query prinQuery = termQuery("table", "AIE.principals");
        // This joins principal documents whose own GUID appears in the given ACL field of the
        // document with this ID; the object GUID field may also hold the principal's groups.
        JoinClause joinClause = new JoinClause(aclQuery, JoinMode.INNER, "security.principal.guid", permissionField);
        JoinQuery joinQuery = new JoinQuery(principalsZone(prinQuery));
        joinQuery.add(joinClause);
        
        QueryRequest qr = new QueryRequest(principalsZone(joinQuery));
        // The request covers the principals zone and all content zones, since the join reads from
        // both.
        qr.setZones("security/principals", "*");
        qr.setRows(500);
        // Running as an admin user makes processQuery skip the ACL rewrite, so the lookup sees
        // every principal and document.
        qr.setPrincipal(getAdminUser());
        QueryResponse response = docSearch.search(qr);
        
        // Every entry built here gets both read and write, whatever the index holds.
        List<BradatoPermission> perms = Arrays.asList(new BradatoPermission("read"), new BradatoPermission("write"));
        if (response.getTotalRows() > 0) {
            for (SearchDocument doc : response.getDocuments()) {
                BradatoPrincipal prin = SecurityUtils.convertDocumentToPrincipal(doc);
                // Entries from security.denyread are marked negative.
                BradatoAclEntry entry = new BradatoAclEntry(prin, perms, "security.denyread".equals(permissionField));
                
                acl.addEntry(entry);
            }
        } else {
            // If no Bradato principal is associated with GUID, then construct a principal using 
            // information from underlying data
            qr = new QueryRequest(aclQuery);
            qr.setRows(10);
            qr.setPrincipal(getAdminUser());
            response = docSearch.search(qr);
            if (response.getTotalRows() > 0) {
                for (SearchDocument doc : response.getDocuments()) {
                    acl.addEntries(getAclEntriesFromAcl(doc.getField(permissionField), "security.denyread".equals(permissionField), perms));
                }
            }
        }
    }
    
    private List<BradatoAclEntry> getAclEntriesFromAcl(SearchField field, boolean isDenyRead, List<BradatoPermission> perms) {
        List<BradatoAclEntry> acls = new ArrayList<BradatoAclEntry>();

        if (field != null) {
            for (Iterator<SearchFieldValue> iterator = field.iterator(); iterator.hasNext();) {
                SearchFieldValue value = iterator.next();
                String strValue = value.stringValue();
                // Values are read as realm, a colon, then the principal ID, e.g. "realm1:user1"
                // gives realm "realm1" and ID "user1", always as a USER. Values without a colon,
                // or starting with one, are skipped.
                int colon = strValue.indexOf(':');
                if (colon > 0) {
                    String realm = strValue.substring(0, colon);
                    String prinid = strValue.substring(colon + 1);
                    
                    BradatoAclEntry entry = new BradatoAclEntry(new BradatoPrincipal(realm, prinid, null, PrincipalType.USER), perms, isDenyRead);
                    acls.add(entry);
                }
            }
        }
        
        return acls;
    }
    
    private PartialList<BradatoPrincipal> executePrincipalQuery(Query query, int startIdx, int size, boolean sortByName)
            throws BradatoException {
       
        QueryRequest qr = new QueryRequest(query);
        qr.setOffset(startIdx);
        qr.setRows(size);
        if(sortByName) {
            // sort by security.principalname ascending
            qr.setSort(new Sort("security.principalname", SortOrder.ASCENDING));
        }
        QueryResponse resp = null;
        try {
            // The client is created here when onStartup has not run, e.g. when the model is used
            // outside the running server.
            if (prinSearch == null) {
                // If this model object is being used outside of Bradato.java, then the onstartup
                // event may not have been fired.
                prinSearch = ServiceFactory.getService(SearchClient.class);
                prinSearch.setClientWorkflow("searchPrincipals");
            }
            resp = prinSearch.search(qr);
        } catch (BradatoException ae) {
            throw new BradatoException(SecurityError.COMMUNICATION_ERROR, ae, "Failed to lookup users in index");
        }
        
        // The list is sized to the total hit count, while it holds only the documents of the
        // requested page.
        PartialList<BradatoPrincipal> principals = new PartialArrayList<BradatoPrincipal>(resp.getTotalRows());
        SearchDocumentList documents = resp.getDocuments();
        if(documents != null) {
            for(SearchDocument doc: documents) {
                principals.add(SecurityUtils.convertDocumentToPrincipal(doc));
            }
        }
        
        return principals;
    }

    /**
     * Convenience method to return a query the finds all of the internal documents used
     * to manage the security strategy. This query will find all principals and all
     * group membership relationships. 
     * @return Query to find all docs with table=AIE.principals or table=AIE.prinassociations.
     */
    public static Query getInternalSecurityDocumentsQuery() {
        // This is the complement of getFindAllContentDocumentsQuery.
        return new BooleanOrQuery(new PhraseQuery("table", "AIE.principals"), new PhraseQuery("table", "AIE.prinassociations"));
    }

    @Override
    public Boolean allowsAnonymousAccessToUnsecuredDocuments() {
        return allowUnsecuredDocuments;
    }
}
