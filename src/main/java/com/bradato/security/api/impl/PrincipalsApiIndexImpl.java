/*
 * Looks up security principals and their group relations by querying a search index through a
 * SearchClient. The client is obtained in afterAieStarted; every query goes through search(),
 * which throws until that has run. Principal records are matched in the "AIE.principals" table,
 * and membership relations are records in the security/principals zone that link guids through
 * subject and object fields. Each listing method builds a query, usually excludes pseudo-groups,
 * runs it, and converts the hits with PrincipalsUtils into a PartialList carrying the response's
 * total row count. hasParentGroup pages through getParentGroups and recurses up the hierarchy.
 */
package com.bradato.security.api.impl;

import com.bradato.app.config.spring.AieStartedBean;
import com.bradato.platform.util.PartialArrayList;
import com.bradato.platform.util.PartialList;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.SearchClient;
import com.bradato.sdk.error.PrincipalsError;
import com.bradato.sdk.search.JoinRollupMode;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchDocumentList;
import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.facet.FacetBucket;
import com.bradato.sdk.search.facet.FacetResponse;
import com.bradato.sdk.search.fields.Coalesce;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.StoredField;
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
import com.bradato.sdk.search.query.phrase.WildcardTerm;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.security.api.PrincipalsApi;
import com.bradato.security.util.PrincipalsUtils;
import com.bradato.service.ServiceFactory;
import com.bradato.util.BradatoLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * PrincipalsApiIndexImpl looks up principal records in the AIE index,
 * in the "AIE.principals" table and beneath the zone security/principals.
 * 
 */
public class PrincipalsApiIndexImpl implements PrincipalsApi, AieStartedBean {
    
    private static final BradatoLogger log = BradatoLogger.getLogger(PrincipalsApiIndexImpl.class);

    /**
     * Null until afterAieStarted assigns it; volatile so threads calling search() see the
     * assignment made at startup.
     */
    private volatile SearchClient searchClient = null;
    
    protected QueryResponse search(QueryRequest request) throws BradatoException {
        // Reads the field once into a local so the null check and the call use the same reference.
        SearchClient client = this.searchClient;
        if (client != null) {
            return client.search(request);
        } else {
            throw new BradatoException(PrincipalsError.SEARCH_NOT_AVAILABLE, "Search Client Not Available: API Not Initialized");
        }
    }

    /* (non-Javadoc)
     * @see com.bradato.security.api.PrincipalsApi#searchPrincipals(java.lang.String, int, int, boolean)
     */
    @Override
    public PartialList<BradatoPrincipal> searchPrincipals(String queryString, int offset, int size, boolean sortByName) throws BradatoException {
        // Requires the principals table and a wildcard match of the query string against the name,
        // id or realm field.
        Query prinTable = new PhraseQuery("table", "AIE.principals");
        
        Query userQuery = new BooleanOrQuery(
                new PhraseQuery("security.principalname", new WildcardTerm(queryString)),
                new PhraseQuery("security.principalid", new WildcardTerm(queryString)),
                new PhraseQuery("security.realmid", new WildcardTerm(queryString))
        );
        
        Query query = new BooleanAndQuery(prinTable, userQuery);
        
        QueryRequest qr = new QueryRequest(query);
        qr.setOffset(offset);
        qr.setRows(size);
        
        if (sortByName) {
            // Coalesce sorts by the first present of name, id and realm. For example, a principal
            // with no name sorts by its principal id.
            FieldExpression sortExpression = new Coalesce(
                    new StoredField("security.principalname"),
                    new StoredField("security.principalid"),
                    new StoredField("security.realmid"));
            qr.addSort(sortExpression, Sort.SortOrder.ASCENDING);
        }
        
        // Drops records matched by matchAll on the pseudo-group field; this is ANDed onto the
        // request's current query, after offset, rows and sort are set.
        Query isNotPseudoGroup = new BooleanNotQuery(PhraseQuery.matchAll("security.principal.pseudo.group"));
        qr.setQuery(new BooleanAndQuery(qr.getQuery(), isNotPseudoGroup));
        
        QueryResponse response = search(qr);
        
        // The list holds at most one page but carries the full total. For example, offset 20, size
        // 10 and 57 matches give 10 principals with a total of 57.
        PartialList<BradatoPrincipal> ret = new PartialArrayList<BradatoPrincipal>(response.getTotalRows());
        SearchDocumentList documents = response.getDocuments();
        // A null document list still returns an empty list carrying the total count.
        if (documents != null) {
            for (SearchDocument doc : documents) {
                ret.add(PrincipalsUtils.convertDocumentToPrincipal(doc));
            }
        }

        return ret;
    }

    /* (non-Javadoc)
     * @see com.bradato.security.api.PrincipalsApi#searchPrincipals(java.lang.String, int, int)
     */
    @Override
    public PartialList<BradatoPrincipal> searchPrincipals(String queryString, int offset, int size) throws BradatoException {
        return searchPrincipals(queryString, offset, size, false);
    }

    /* (non-Javadoc)
     * @see com.bradato.security.api.PrincipalsApi#getPrincipalFacets(com.bradato.sdk.security.BradatoPrincipalKey, java.lang.String)
     */
    @Override
    public List<String> getPrincipalFacets(BradatoPrincipalKey principalKey, String facetField) throws BradatoException {
        // Locates the principal by exact id and realm (not guid), then expands a graph from it
        // through the object and subject guid fields.
        Query prinTable = new PhraseQuery("table", "AIE.principals");

        Query prinQuery = new BooleanAndQuery(
                new PhraseQuery("security.principalid", principalKey.getPrincipalId()),
                new PhraseQuery("security.realmid", principalKey.getRealmId())
        );
        
        Query isPrincipalQuery = new BooleanAndQuery(prinTable, prinQuery);
        
        GraphQuery graphQuery = new GraphQuery(
                isPrincipalQuery,
                "security.principal.object.guid",
                "security.principal.subject.guid"
        );
        
        QueryRequest qr = new QueryRequest(graphQuery);
        qr.setOffset(0);
        // Zero rows are requested because only the facet counts over the expanded graph are
        // needed.
        qr.setRows(0);
        qr.setFacets(new String[]{facetField});
        QueryResponse response = search(qr);
        
        FacetResponse fr = response.getFacet(facetField);
        List<String> values = new ArrayList<String>();
        // If the response has no facet for the field, an empty list is returned; otherwise one
        // display value per bucket, in response order.
        if (fr != null) {
            for (FacetBucket fb : fr) {
                values.add(fb.getDisplayValue());
            }
        }

        return values;
    }
    
    private Query principalsZone(Query query) {
        // Restricts a query to relation records in the security/principals zone.
        return new FilterQuery(query, new PhraseQuery(".zone", "security/principals"));
    }

    /* (non-Javadoc)
     * @see com.bradato.security.api.PrincipalsApi#getParentGroups(com.bradato.sdk.security.BradatoPrincipalKey, com.bradato.sdk.search.query.Query, int, int, boolean)
     */
    @Override
    public PartialList<BradatoPrincipal> getParentGroups(BradatoPrincipalKey principalKey, Query filter, int offset, int size, boolean sortByName) throws BradatoException {
        // Selects relation records whose subject guid is this principal's guid; these are joined
        // to group records through the subject and object guid fields.
        Query referenceToMe = new PhraseQuery(
                "security.principal.subject.guid",
                principalKey.getGuid()
        );
        Query isGroup = new PhraseQuery("security.principaltype", BradatoPrincipal.PrincipalType.GROUP.toString());
        // Excludes group records that themselves carry this principal's guid as subject.
        Query isGroupButNotMe = new BooleanAndQuery(isGroup, new BooleanNotQuery(referenceToMe));
        
        JoinQuery joinQuery = new JoinQuery(isGroupButNotMe);
        JoinClause joinClause = new JoinClause(
                principalsZone(referenceToMe),
                JoinMode.INNER,
                "security.principal.subject.guid",
                "security.principal.object.guid"
        );
        joinQuery.add(joinClause);
        
        QueryRequest qr = new QueryRequest(joinQuery);
        qr.setOffset(offset);
        qr.setRows(size);
        // Tree rollup is set here only; getMembersOfGroup leaves the default.
        qr.setJoinRollupMode(JoinRollupMode.TREE);
        
        // A supplied filter replaces the pseudo-group exclusion, so pseudo-groups can appear
        // unless the filter removes them; hasParentGroup passes null and so never sees them.
        if (filter != null) {
            qr.setQuery(new BooleanAndQuery(qr.getQuery(), filter));
        }
        else {
            Query isNotPseudoGroup = new BooleanNotQuery(PhraseQuery.matchAll("security.principal.pseudo.group"));
            qr.setQuery(new BooleanAndQuery(qr.getQuery(), isNotPseudoGroup));
        }

        if (sortByName) {
            // Sorts on the name field only, unlike the name/id/realm fallback in searchPrincipals.
            qr.setSort(new Sort("security.principalname", Sort.SortOrder.ASCENDING));
        }
        
        QueryResponse response = search(qr);
        PartialList<BradatoPrincipal> ret = new PartialArrayList<BradatoPrincipal>(response.getTotalRows());
        SearchDocumentList documents = response.getDocuments();
        if (documents != null) {
            for (SearchDocument doc : documents) {
                ret.add(PrincipalsUtils.convertDocumentToPrincipal(doc));
            }
        }
        
        return ret;
    }

    /* (non-Javadoc)
     * @see com.bradato.security.api.PrincipalsApi#getMembersOfGroup(com.bradato.sdk.security.BradatoPrincipalKey, com.bradato.sdk.search.query.Query, int, int, boolean)
     */
    @Override
    public PartialList<BradatoPrincipal> getMembersOfGroup(BradatoPrincipalKey principalKey, Query filter, int offset, int size, boolean sortByName) throws BradatoException {
        // Candidates are any record carrying a principal type, minus those referencing this
        // group's guid as subject.
        Query isPrincipal = PhraseQuery.matchAll("security.principaltype");
        
        Query referenceToMe = new PhraseQuery(
                "security.principal.subject.guid",
                principalKey.getGuid()
        );
        Query isPrincipalButNotMe = new BooleanAndQuery(isPrincipal, new BooleanNotQuery(referenceToMe));

        // Relation records whose object guid is the group's guid; the join links them to members
        // through the subject guid field.
        Query subjectGuid = new PhraseQuery(
                "security.principal.object.guid",
                principalKey.getGuid()
        );
        JoinClause joinClause = new JoinClause(
                principalsZone(subjectGuid),
                JoinMode.INNER,
                "security.principal.subject.guid",
                null
        );
        JoinQuery joinQuery = new JoinQuery(isPrincipalButNotMe);
        joinQuery.add(joinClause);
        
        QueryRequest qr = new QueryRequest(joinQuery);
        qr.setOffset(offset);
        qr.setRows(size);

        // As in getParentGroups, a filter takes the place of the pseudo-group exclusion.
        if (filter != null) {
            qr.setQuery(new BooleanAndQuery(qr.getQuery(), filter));
        }
        else {
            Query isNotPseudoGroup = new BooleanNotQuery(PhraseQuery.matchAll("security.principal.pseudo.group"));
            qr.setQuery(new BooleanAndQuery(qr.getQuery(), isNotPseudoGroup));
        }

        if (sortByName) {
            qr.setSort(new Sort("security.principalname", Sort.SortOrder.ASCENDING));
        }
        
        QueryResponse response = search(qr);
        
        PartialList<BradatoPrincipal> ret = new PartialArrayList<BradatoPrincipal>(response.getTotalRows());
        SearchDocumentList documents = response.getDocuments();
        if (documents != null) {
            for (SearchDocument doc : documents) {
                ret.add(PrincipalsUtils.convertDocumentToPrincipal(doc));
            }
        }
        
        return ret;
    }

    /* (non-Javadoc)
     * @see com.bradato.security.api.PrincipalsApi#getPrincipalByKey(com.bradato.sdk.security.BradatoPrincipalKey)
     */
    @Override
    public BradatoPrincipal getPrincipalByKey(BradatoPrincipalKey principalKey) throws BradatoException {
        // Matches on id and realm only; with one row requested, duplicates yield just the first
        // hit the search returns, and no hit yields null.
        Query prinTable = new PhraseQuery("table", "AIE.principals");
        
        Query userQuery = new BooleanAndQuery(
                new PhraseQuery("security.principalid", principalKey.getPrincipalId()),
                new PhraseQuery("security.realmid", principalKey.getRealmId())
        );
        
        Query query = new BooleanAndQuery(prinTable, userQuery);
        
        QueryRequest qr = new QueryRequest(query);
        qr.setOffset(0);
        qr.setRows(1);
        
        QueryResponse response = search(qr);
        SearchDocumentList documents = response.getDocuments();
        if (documents != null && documents.size() > 0) {
            return PrincipalsUtils.convertDocumentToPrincipal(documents.get(0));
        }
        else {
            return null;
        }
    }
    
    /* (non-Javadoc)
     * @see com.bradato.security.api.PrincipalsApi#hasParentGroup(com.bradato.sdk.security.BradatoPrincipalKey, com.bradato.sdk.security.BradatoPrincipalKey)
     */
    @Override
    public boolean hasParentGroup(BradatoPrincipalKey principalKey, BradatoPrincipalKey groupKey) {
        // Each top-level call starts a fresh visited set, so results do not depend on earlier
        // calls.
        return hasParentGroup(principalKey, groupKey, new HashSet<BradatoPrincipalKey>());
    }

    /** As above; visited holds the groups already searched, so a membership cycle ends. */
    private boolean hasParentGroup(BradatoPrincipalKey principalKey, BradatoPrincipalKey groupKey, Set<BradatoPrincipalKey> visited) {
        // This check also answers the top-level case where principal and group are the same key:
        // it returns true without any search.
        if (principalKey.equals(groupKey)) { //also used by the recursive call
            return true;
        }
        PartialList<BradatoPrincipal> parentGroups;
        int offset = 0;
        // Pages of 10: offsets 0, 10, 20 and so on. With 23 parents, pages hold 10, 10 and 3, and
        // the empty page at offset 30 returns false.
        int size = 10;
        do {
            try {
                parentGroups = getParentGroups(principalKey, null, offset, size, false);
                if (parentGroups.size() == 0) {
                    return false;
                }
                for (BradatoPrincipal group : parentGroups) {
                    if (groupKey.equals(group.getPrincipalKey())) {
                        return true;
                    } else if (group.isGroup() && visited.add(group.getPrincipalKey()) && hasParentGroup(group.getPrincipalKey(), groupKey, visited)) {
                        return true;
                    }
                }
            } catch (BradatoException e) {
                // Any search error, including an uninitialised client, is logged and reported as
                // "not a member" rather than thrown.
                log.warn(e);
                return false;
            }
            offset += size;
        } while (parentGroups.size() != 0);
        
        return false;
    }

    @Override
    public void afterAieStarted() throws BradatoException {
        // Makes search() usable by assigning the client; the workflow name is then set on that
        // same client instance.
        this.searchClient = ServiceFactory.getService(SearchClient.class);
        this.searchClient.setClientWorkflow("searchPrincipals");
    }
    
}
