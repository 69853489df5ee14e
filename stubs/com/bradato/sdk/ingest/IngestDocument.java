// Stand-in for the platform (not the real implementation): a document on its way into the index.
package com.bradato.sdk.ingest;

import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPrincipal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A document fed to an ingest workflow: an id, named fields, a zone, a {@link DocumentMode}
 * and the security objects (ACL, principal, group membership) it may carry.
 */
public class IngestDocument {

    private final String id;
    private final Map<String, IngestField> fields = new LinkedHashMap<>();
    private String zone;
    private DocumentMode mode = DocumentMode.ADD;
    private BradatoAcl acl;
    private BradatoPrincipal principal;
    private BradatoGroupMembership groupMembership;
    private String correlationId;

    public IngestDocument(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The named field, or an empty field when the document has none by that name. */
    public IngestField getField(String name) {
        IngestField field = fields.get(name);
        return field != null ? field : new IngestField(name);
    }

    /** The first value of the named field, or null when it has none. */
    public IngestFieldValue getFirstValue(String name) {
        IngestField field = fields.get(name);
        return field == null ? null : field.getFirstValue();
    }

    /** Sets a field, replacing any field of the same name. */
    public void setField(IngestField field) {
        fields.put(field.getName(), field);
    }

    /** Sets a field to the single value given, replacing any field of the same name. */
    public void setField(String name, Object value) {
        IngestField field = new IngestField(name);
        field.addValue(value);
        fields.put(name, field);
    }

    /** Adds a value to the named field, creating the field when absent. */
    public void addValue(String name, Object value) {
        fields.computeIfAbsent(name, IngestField::new).addValue(value);
    }

    /** The names of the fields, in the order they were first set. */
    public List<String> getFieldNames() {
        return new ArrayList<>(fields.keySet());
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public DocumentMode getMode() {
        return mode;
    }

    public void setMode(DocumentMode mode) {
        this.mode = mode;
    }

    public BradatoAcl getAcl() {
        return acl;
    }

    public void setAcl(BradatoAcl acl) {
        this.acl = acl;
    }

    public BradatoPrincipal getPrincipal() {
        return principal;
    }

    public void setPrincipal(BradatoPrincipal principal) {
        this.principal = principal;
    }

    public BradatoGroupMembership getGroupMembership() {
        return groupMembership;
    }

    public void setGroupMembership(BradatoGroupMembership groupMembership) {
        this.groupMembership = groupMembership;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    @Override
    public String toString() {
        return "IngestDocument[" + id + ", zone=" + zone + ", mode=" + mode + ", " + fields.values() + "]";
    }
}
