// Stand-in for the platform (not the real implementation): the index feature model (partitions, zones, routes, workflows).
package com.bradato.configuration.features.core;

import com.bradato.configuration.features.base.SystemFeature;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An index of a project configuration, e.g.
 * {@code <index name="index" ingestWorkflow="ingest" searchWorkflow="search" responseWorkflow="defaultResponse">}
 * with optional {@code <partitionSet size="2"/>}, {@code <zone>} and {@code <route>} children.
 * Unset workflow attributes take the defaults of {@code IndexFeature}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "index")
public class Index extends SystemFeature {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "partitionSet")
    protected PartitionSet partitionSet;
    @XmlElement(name = "zone")
    protected List<ZoneModel> zones;
    @XmlElement(name = "route")
    protected List<PartitionRouteModel> routes;
    @XmlAttribute(name = "ingestWorkflow")
    protected String ingestWorkflow;
    @XmlAttribute(name = "searchWorkflow")
    protected String searchWorkflow;
    @XmlAttribute(name = "responseWorkflow")
    protected String responseWorkflow;

    public PartitionSet getPartitionSet() {
        return partitionSet;
    }

    public void setPartitionSet(PartitionSet partitionSet) {
        this.partitionSet = partitionSet;
    }

    public boolean isSetPartitionSet() {
        return partitionSet != null;
    }

    /** @return the live list of zones */
    public List<ZoneModel> getZones() {
        if (zones == null) {
            zones = new ArrayList<>();
        }
        return zones;
    }

    /** @return the live list of routes, first rule first */
    public List<PartitionRouteModel> getRoutes() {
        if (routes == null) {
            routes = new ArrayList<>();
        }
        return routes;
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

    /**
     * The partitions of the index; the size may reference a property ({@code ${name}}).
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class PartitionSet {

        @XmlAttribute(name = "size")
        protected String size;

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }
}
