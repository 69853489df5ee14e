/*
 * JAXB binding of the adminUsers feature: a root element holding any number of bradatoPrincipal
 * children, each read into a nested entry through its name, realmId and principalId attributes.
 */
package com.bradato.configuration.features.security;

import com.bradato.configuration.features.base.SystemFeature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The adminUsers feature: the users who administer the service, e.g.
 * {@code <adminUsers><bradatoPrincipal realmId="corp" principalId="admin" name="Admin"/></adminUsers>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "bradatoPrincipal" })
@XmlRootElement(name = "adminUsers")
public class AdminUsers extends SystemFeature implements Serializable {

    private static final long serialVersionUID = 1L;

    // Stays null until the getter first runs, or until JAXB fills it from at least one child
    // element.
    @XmlElement(name = "bradatoPrincipal")
    protected List<BradatoPrincipal> bradatoPrincipal;

    /**
     * @return the live list of admin user entries
     */
    public List<BradatoPrincipal> getBradatoPrincipal() {
        // The list is created on first access and the field itself is returned, so callers and
        // unmarshalling add entries by changing this list, never by a setter.
        if (bradatoPrincipal == null) {
            bradatoPrincipal = new ArrayList<BradatoPrincipal>();
        }
        return this.bradatoPrincipal;
    }

    /**
     * One admin user entry.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class BradatoPrincipal implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The three attributes are plain strings with no checks here; any attribute missing from
         * the XML stays null.
         */
        @XmlAttribute(name = "name")
        protected String name;
        @XmlAttribute(name = "realmId")
        protected String realmId;
        @XmlAttribute(name = "principalId")
        protected String principalId;

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getRealmId() {
            return realmId;
        }

        public void setRealmId(String value) {
            this.realmId = value;
        }

        public String getPrincipalId() {
            return principalId;
        }

        public void setPrincipalId(String value) {
            this.principalId = value;
        }
    }
}
