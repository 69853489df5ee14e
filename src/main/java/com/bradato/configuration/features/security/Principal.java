/*
 * JAXB binding of one principal entry of the contentSecurity feature: five string attributes read
 * with field access, where any attribute absent from the XML stays null.
 */
package com.bradato.configuration.features.security;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A principal entry of the contentSecurity feature, e.g.
 * {@code <principal realm="corp" principal="admin" name="Admin" type="USER"/>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Principal implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute(name = "realm")
    protected String realm;
    @XmlAttribute(name = "principal")
    protected String principal;
    @XmlAttribute(name = "name")
    protected String name;
    /**
     * The type is kept as free text; nothing here checks it against a fixed set of values.
     */
    @XmlAttribute(name = "type")
    protected String type;
    /**
     * Optional attribute; isSetPassword reports whether it was given, by testing for null.
     */
    @XmlAttribute(name = "password")
    protected String password;

    public String getRealm() {
        return realm;
    }

    public void setRealm(String value) {
        this.realm = value;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String value) {
        this.principal = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public boolean isSetPassword() {
        return (this.password != null);
    }
}
