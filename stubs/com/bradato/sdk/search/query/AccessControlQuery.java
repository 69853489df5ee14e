// Stand-in for the platform (not the real implementation): a query limited to documents a principal may read.
package com.bradato.sdk.search.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Matches the documents of its query that the principal may read. The principal's GUIDs are
 * the values of the ACL field on the documents matching the principal query; a document is
 * readable when its zone is unsecured, or when its allow field holds one of those GUIDs (or the
 * anonymous ACL value) and its deny field holds none of them.
 */
public class AccessControlQuery extends Query {

    private Query query;
    private Query principalQuery;
    private String aclField;
    private String allowField;
    private String denyField;
    private String anonymousAcl;
    private List<String> unsecuredZones = Collections.emptyList();

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public Query getPrincipalQuery() {
        return principalQuery;
    }

    public void setPrincipalQuery(Query principalQuery) {
        this.principalQuery = principalQuery;
    }

    public String getAclField() {
        return aclField;
    }

    public void setAclField(String aclField) {
        this.aclField = aclField;
    }

    public String getAllowField() {
        return allowField;
    }

    public void setAllowField(String allowField) {
        this.allowField = allowField;
    }

    public String getDenyField() {
        return denyField;
    }

    public void setDenyField(String denyField) {
        this.denyField = denyField;
    }

    /** The allow-field value that grants every principal, or null. */
    public String getAnonymousAcl() {
        return anonymousAcl;
    }

    public void setAnonymousAcl(String anonymousAcl) {
        this.anonymousAcl = anonymousAcl;
    }

    public List<String> getUnsecuredZones() {
        return unsecuredZones;
    }

    public void setUnsecuredZones(String... unsecuredZones) {
        this.unsecuredZones = Collections.unmodifiableList(Arrays.asList(unsecuredZones));
    }

    @Override
    public List<Query> getChildren() {
        List<Query> children = new ArrayList<>();
        if (query != null) {
            children.add(query);
        }
        if (principalQuery != null) {
            children.add(principalQuery);
        }
        return children;
    }

    @Override
    public String toString() {
        return "acl(" + query + ", principals=" + principalQuery + ", " + aclField + " in " + allowField
                + " not in " + denyField + (anonymousAcl == null ? "" : ", anonymous=" + anonymousAcl)
                + (unsecuredZones.isEmpty() ? "" : ", unsecured=" + unsecuredZones) + ")" + parametersString();
    }
}
