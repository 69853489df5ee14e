// Stand-in for the platform (not the real implementation): the base of the JAXB feature models (the name attribute).
package com.bradato.configuration.features.base;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

import org.jvnet.jaxb2_commons.lang.CopyStrategy;
import org.jvnet.jaxb2_commons.lang.EqualsStrategy;
import org.jvnet.jaxb2_commons.lang.HashCodeStrategy;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;
import org.jvnet.jaxb2_commons.locator.util.LocatorUtils;

/**
 * Base of the feature models of a project configuration: every feature may have a name.
 * Offers the jaxb2-basics methods that subclasses call for the inherited field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlTransient
public abstract class SystemFeature implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute(name = "name")
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return name != null;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendField(locator, this, "name", buffer, getName());
        return buffer;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof SystemFeature)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        String lhsName = getName();
        String rhsName = ((SystemFeature) object).getName();
        return strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName),
                LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        String theName = getName();
        return strategy.hashCode(LocatorUtils.property(locator, "name", theName), 1, theName);
    }

    public Object copyTo(ObjectLocator locator, Object target, CopyStrategy strategy) {
        if (target instanceof SystemFeature) {
            SystemFeature copy = (SystemFeature) target;
            if (isSetName()) {
                String sourceName = getName();
                copy.setName((String) strategy.copy(LocatorUtils.property(locator, "name", sourceName), sourceName));
            } else {
                copy.name = null;
            }
        }
        return target;
    }
}
