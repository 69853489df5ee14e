// Stand-in for the platform (not the real implementation): a zone of an index with its properties.
package com.bradato.configuration.features.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A zone of an index, {@code <zone namespace="security" name="principals"><property name="hidden" value="true"/></zone>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ZoneModel {

    @XmlAttribute(name = "namespace")
    protected String namespace;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlElement(name = "property")
    protected List<Property> properties;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** @return the live list of properties */
    public List<Property> getProperties() {
        if (properties == null) {
            properties = new ArrayList<>();
        }
        return properties;
    }

    /** @return the value of the named property, or null when it is not set */
    public String getProperty(String propertyName) {
        for (Property p : getProperties()) {
            if (p.getName().equals(propertyName)) {
                return p.getValue();
            }
        }
        return null;
    }

    /** A zone property, kept as text. */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Property {

        @XmlAttribute(name = "name")
        protected String name;
        @XmlAttribute(name = "value")
        protected String value;

        public Property() {
        }

        public Property(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
