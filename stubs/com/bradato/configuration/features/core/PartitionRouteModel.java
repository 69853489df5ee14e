// Stand-in for the platform (not the real implementation): a routing rule of a partitioned index.
package com.bradato.configuration.features.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A routing rule: requests matching all its filters go to the partitions it names (every
 * partition when broadcast); a rule without filters is the default route.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PartitionRouteModel {

    @XmlAttribute(name = "broadcast")
    protected String broadcast;
    @XmlElement(name = "filter")
    protected List<PartitionRouteFilterModel> filter;

    public String getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(String broadcast) {
        this.broadcast = broadcast;
    }

    /** @return the live list of filters */
    public List<PartitionRouteFilterModel> getFilter() {
        if (filter == null) {
            filter = new ArrayList<>();
        }
        return filter;
    }
}
