// Stand-in for the platform (not the real implementation): a field/value filter of a routing rule.
package com.bradato.configuration.features.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Matches requests whose field has the value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PartitionRouteFilterModel {

    @XmlAttribute(name = "field")
    protected String field;
    @XmlAttribute(name = "value")
    protected String value;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
