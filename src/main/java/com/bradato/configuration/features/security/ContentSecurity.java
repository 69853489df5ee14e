/*
 * Holds one contentSecurity XML element as a JAXB-bound object: a list of nested principal
 * elements plus eleven string attributes, layered on top of the fields inherited from
 * SystemFeature. Each string property is a plain field with a getter, a setter and an isSet test
 * for presence; the list has no setter and is edited through its live getter instead. The
 * toString, equals, hashCode and copy methods all follow one pattern: they call the SystemFeature
 * version first, then visit this class's fields in declaration order, handing each value to a
 * jaxb2-commons strategy together with a locator that names the property. An empty principal list
 * and a missing one are treated alike everywhere, because every one of these visitors reads the
 * list through isSetPrincipals.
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

import org.jvnet.jaxb2_commons.lang.CopyStrategy;
import org.jvnet.jaxb2_commons.lang.CopyTo;
import org.jvnet.jaxb2_commons.lang.Equals;
import org.jvnet.jaxb2_commons.lang.EqualsStrategy;
import org.jvnet.jaxb2_commons.lang.HashCode;
import org.jvnet.jaxb2_commons.lang.HashCodeStrategy;
import org.jvnet.jaxb2_commons.lang.JAXBCopyStrategy;
import org.jvnet.jaxb2_commons.lang.JAXBEqualsStrategy;
import org.jvnet.jaxb2_commons.lang.JAXBHashCodeStrategy;
import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;
import org.jvnet.jaxb2_commons.locator.util.LocatorUtils;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "principals" })
@XmlRootElement(name = "contentSecurity")
public class ContentSecurity extends SystemFeature implements Serializable, Cloneable, CopyTo, Equals, HashCode, ToString {

    /**
     * The <code>serialVersionUID</code> for serializing.
     */
    private static final long serialVersionUID = 1L;
    // Backs the repeated principal child elements; it stays null until getPrincipals is first
    // called or JAXB fills it during unmarshalling, so code inside this class reads it through
    // isSetPrincipals or getPrincipals rather than trusting it to be non-null.
    @XmlElement(name = "principal")
    protected List<Principal> principals;
    // Declared required for XML binding, but on the Java side it is an ordinary nullable field: a
    // freshly constructed instance has it null and isSetSecuredIndex returns false until a value
    // is assigned.
    @XmlAttribute(name = "securedIndex", required = true)
    protected String securedIndex;
    // Required in the same way as securedIndex; the Java object itself does not check that a value
    // is present.
    @XmlAttribute(name = "secureResponseWorkflow", required = true)
    protected String secureResponseWorkflow;
    // This and the attributes that follow are kept as the raw attribute text; nothing in this
    // class parses them into booleans or class references, so any interpretation of their content
    // happens in the code that reads them.
    @XmlAttribute(name = "allowUnsecuredDocuments")
    protected String allowUnsecuredDocuments;
    @XmlAttribute(name = "allowUpdates")
    protected String allowUpdates;
    // The XML attribute is named class, which cannot be a Java identifier, so the field and its
    // accessors use clazz while the name in XML stays class.
    @XmlAttribute(name = "class")
    protected String clazz;
    @XmlAttribute(name = "storeSecurityFields")
    protected String storeSecurityFields;
    @XmlAttribute(name = "ingestWorkflowPrefix")
    protected String ingestWorkflowPrefix;
    @XmlAttribute(name = "indexRoutingModifierClass")
    protected String indexRoutingModifierClass;
    @XmlAttribute(name = "persistGroupsWithPrincipal")
    protected String persistGroupsWithPrincipal;
    @XmlAttribute(name = "deleteAclsOnDeleteByQuery")
    protected String deleteAclsOnDeleteByQuery;
    @XmlAttribute(name = "realmMappingBeanName")
    protected String realmMappingBeanName;

    /**
     * Gets the value of the principals property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
     * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
     * the principals property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getPrincipals().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Principal }
     * 
     * 
     */
    public List<Principal> getPrincipals() {
        // Creates the list on first access, so callers can always add to the result without a null
        // check; as a side effect, merely reading the principals of an unset instance leaves an
        // empty list in the field.
        if (principals == null) {
            principals = new ArrayList<Principal>();
        }
        // Returns the same list object the instance keeps, so additions and removals by the caller
        // change this object directly.
        return this.principals;
    }

    /**
     * Gets a value indicating whether the <code>principals</code> property is set.
     * 
     */
    public boolean isSetPrincipals() {
        // An empty list counts as not set, so an instance whose list was created by getPrincipals
        // but never filled reports false here, exactly like one whose list is null.
        return ((this.principals != null) && (!this.principals.isEmpty()));
    }

    /**
     * Resets the <code>principals</code> property, marking it as not being set.
     * 
     */
    public void unsetPrincipals() {
        // Drops the reference instead of clearing the list; a caller that still holds the old list
        // can keep changing it without affecting this object, and the next getPrincipals call
        // hands out a new empty list.
        this.principals = null;
    }

    /**
     * Gets the value of the securedIndex property.
     * 
     */
    public String getSecuredIndex() {
        return securedIndex;
    }

    /**
     * Sets the value of the securedIndex property.
     * 
     */
    public void setSecuredIndex(String value) {
        // Accepts any value, including null and the empty string, with no validation; passing null
        // has the same effect as never having set the property.
        this.securedIndex = value;
    }

    /**
     * Gets a value indicating whether the <code>securedIndex</code> property is set.
     * 
     */
    public boolean isSetSecuredIndex() {
        // Only tests for null, so an empty string still counts as set; the same rule holds for
        // every string isSet method in this class.
        return (this.securedIndex != null);
    }

    /**
     * Gets the value of the secureResponseWorkflow property.
     * 
     */
    public String getSecureResponseWorkflow() {
        return secureResponseWorkflow;
    }

    /**
     * Sets the value of the secureResponseWorkflow property.
     * 
     */
    public void setSecureResponseWorkflow(String value) {
        this.secureResponseWorkflow = value;
    }

    /**
     * Gets a value indicating whether the <code>secureResponseWorkflow</code> property is set.
     * 
     */
    public boolean isSetSecureResponseWorkflow() {
        return (this.secureResponseWorkflow != null);
    }

    /**
     * Gets the value of the allowUnsecuredDocuments property.
     * 
     */
    public String getAllowUnsecuredDocuments() {
        return allowUnsecuredDocuments;
    }

    /**
     * Sets the value of the allowUnsecuredDocuments property.
     * 
     */
    public void setAllowUnsecuredDocuments(String value) {
        this.allowUnsecuredDocuments = value;
    }

    /**
     * Gets a value indicating whether the <code>allowUnsecuredDocuments</code> property is set.
     * 
     */
    public boolean isSetAllowUnsecuredDocuments() {
        return (this.allowUnsecuredDocuments != null);
    }

    /**
     * Gets the value of the allowUpdates property.
     * 
     */
    public String getAllowUpdates() {
        return allowUpdates;
    }

    /**
     * Sets the value of the allowUpdates property.
     * 
     */
    public void setAllowUpdates(String value) {
        this.allowUpdates = value;
    }

    /**
     * Gets a value indicating whether the <code>allowUpdates</code> property is set.
     * 
     */
    public boolean isSetAllowUpdates() {
        return (this.allowUpdates != null);
    }

    /**
     * Gets the value of the clazz property.
     * 
     */
    public String getClazz() {
        return clazz;
    }

    /**
     * Sets the value of the clazz property.
     * 
     */
    public void setClazz(String value) {
        this.clazz = value;
    }

    /**
     * Gets a value indicating whether the <code>clazz</code> property is set.
     * 
     */
    public boolean isSetClazz() {
        // Like the other string tests, the result depends only on whether a value is present,
        // never on what the text says.
        return (this.clazz != null);
    }

    /**
     * Gets the value of the storeSecurityFields property.
     * 
     */
    public String getStoreSecurityFields() {
        return storeSecurityFields;
    }

    /**
     * Sets the value of the storeSecurityFields property.
     * 
     */
    public void setStoreSecurityFields(String value) {
        this.storeSecurityFields = value;
    }

    /**
     * Gets a value indicating whether the <code>storeSecurityFields</code> property is set.
     * 
     */
    public boolean isSetStoreSecurityFields() {
        return (this.storeSecurityFields != null);
    }

    /**
     * Gets the value of the ingestWorkflowPrefix property.
     * 
     */
    public String getIngestWorkflowPrefix() {
        return ingestWorkflowPrefix;
    }

    /**
     * Sets the value of the ingestWorkflowPrefix property.
     * 
     */
    public void setIngestWorkflowPrefix(String value) {
        this.ingestWorkflowPrefix = value;
    }

    /**
     * Gets a value indicating whether the <code>ingestWorkflowPrefix</code> property is set.
     * 
     */
    public boolean isSetIngestWorkflowPrefix() {
        return (this.ingestWorkflowPrefix != null);
    }

    /**
     * Gets the value of the indexRoutingModifierClass property.
     * 
     */
    public String getIndexRoutingModifierClass() {
        return indexRoutingModifierClass;
    }

    /**
     * Sets the value of the indexRoutingModifierClass property.
     * 
     */
    public void setIndexRoutingModifierClass(String value) {
        this.indexRoutingModifierClass = value;
    }

    /**
     * Gets a value indicating whether the <code>indexRoutingModifierClass</code> property is set.
     * 
     */
    public boolean isSetIndexRoutingModifierClass() {
        return (this.indexRoutingModifierClass != null);
    }

    /**
     * Gets the value of the persistGroupsWithPrincipal property.
     * 
     */
    public String getPersistGroupsWithPrincipal() {
        return persistGroupsWithPrincipal;
    }

    /**
     * Sets the value of the persistGroupsWithPrincipal property.
     * 
     */
    public void setPersistGroupsWithPrincipal(String value) {
        this.persistGroupsWithPrincipal = value;
    }

    /**
     * Gets a value indicating whether the <code>persistGroupsWithPrincipal</code> property is set.
     * 
     */
    public boolean isSetPersistGroupsWithPrincipal() {
        return (this.persistGroupsWithPrincipal != null);
    }

    /**
     * Gets the value of the deleteAclsOnDeleteByQuery property.
     * 
     */
    public String getDeleteAclsOnDeleteByQuery() {
        return deleteAclsOnDeleteByQuery;
    }

    /**
     * Sets the value of the deleteAclsOnDeleteByQuery property.
     * 
     */
    public void setDeleteAclsOnDeleteByQuery(String value) {
        this.deleteAclsOnDeleteByQuery = value;
    }

    /**
     * Gets a value indicating whether the <code>deleteAclsOnDeleteByQuery</code> property is set.
     * 
     */
    public boolean isSetDeleteAclsOnDeleteByQuery() {
        return (this.deleteAclsOnDeleteByQuery != null);
    }

    /**
     * Gets the value of the realmMappingBeanName property.
     * 
     */
    public String getRealmMappingBeanName() {
        return realmMappingBeanName;
    }

    /**
     * Sets the value of the realmMappingBeanName property.
     * 
     */
    public void setRealmMappingBeanName(String value) {
        this.realmMappingBeanName = value;
    }

    /**
     * Gets a value indicating whether the <code>realmMappingBeanName</code> property is set.
     * 
     */
    public boolean isSetRealmMappingBeanName() {
        return (this.realmMappingBeanName != null);
    }

    @Override
    public String toString() {
        // Uses the shared JAXB to-string strategy, so the output format is controlled by that
        // library rather than by this class.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Passes a null locator because this object is the root of the rendering; nested values
        // get locators built relative to it.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The strategy writes the opening marker, then the fields, then the closing marker;
        // reordering these three calls would produce malformed output.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited SystemFeature fields are written first, so in the printed form they come
        // before everything this class declares.
        super.appendFields(locator, buffer, strategy);
        {
            List<Principal> thePrincipals;
            // An empty principal list is handed over as null, so it prints the same way as a list
            // that was never created.
            thePrincipals = (this.isSetPrincipals() ? this.getPrincipals() : null);
            strategy.appendField(locator, this, "principals", buffer, thePrincipals);
        }
        {
            String theSecuredIndex;
            // String attributes are passed as they are, with null values included, so a missing
            // attribute still shows up in the output under its property name.
            theSecuredIndex = this.getSecuredIndex();
            strategy.appendField(locator, this, "securedIndex", buffer, theSecuredIndex);
        }
        {
            String theSecureResponseWorkflow;
            theSecureResponseWorkflow = this.getSecureResponseWorkflow();
            strategy.appendField(locator, this, "secureResponseWorkflow", buffer, theSecureResponseWorkflow);
        }
        {
            String theAllowUnsecuredDocuments;
            theAllowUnsecuredDocuments = this.getAllowUnsecuredDocuments();
            strategy.appendField(locator, this, "allowUnsecuredDocuments", buffer, theAllowUnsecuredDocuments);
        }
        {
            String theAllowUpdates;
            theAllowUpdates = this.getAllowUpdates();
            strategy.appendField(locator, this, "allowUpdates", buffer, theAllowUpdates);
        }
        {
            String theClazz;
            theClazz = this.getClazz();
            strategy.appendField(locator, this, "clazz", buffer, theClazz);
        }
        {
            String theStoreSecurityFields;
            theStoreSecurityFields = this.getStoreSecurityFields();
            strategy.appendField(locator, this, "storeSecurityFields", buffer, theStoreSecurityFields);
        }
        {
            String theIngestWorkflowPrefix;
            theIngestWorkflowPrefix = this.getIngestWorkflowPrefix();
            strategy.appendField(locator, this, "ingestWorkflowPrefix", buffer, theIngestWorkflowPrefix);
        }
        {
            String theIndexRoutingModifierClass;
            theIndexRoutingModifierClass = this.getIndexRoutingModifierClass();
            strategy.appendField(locator, this, "indexRoutingModifierClass", buffer, theIndexRoutingModifierClass);
        }
        {
            String thePersistGroupsWithPrincipal;
            thePersistGroupsWithPrincipal = this.getPersistGroupsWithPrincipal();
            strategy.appendField(locator, this, "persistGroupsWithPrincipal", buffer, thePersistGroupsWithPrincipal);
        }
        {
            String theDeleteAclsOnDeleteByQuery;
            theDeleteAclsOnDeleteByQuery = this.getDeleteAclsOnDeleteByQuery();
            strategy.appendField(locator, this, "deleteAclsOnDeleteByQuery", buffer, theDeleteAclsOnDeleteByQuery);
        }
        {
            String theRealmMappingBeanName;
            theRealmMappingBeanName = this.getRealmMappingBeanName();
            strategy.appendField(locator, this, "realmMappingBeanName", buffer, theRealmMappingBeanName);
        }
        // Returns the same buffer it received, which lets append and outside callers chain further
        // writes onto it.
        return buffer;
    }

    // Compares field by field with the given strategy; the locators only track the path to each
    // compared value and do not change the outcome of the comparison.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Rejects null and objects of unrelated types before anything else; since instanceof is
        // false for null, this check also keeps the cast further down from failing.
        if (!(object instanceof ContentSecurity)) {
            return false;
        }
        // Identity short-circuit: comparing an instance with itself returns true without visiting
        // any fields.
        if (this == object) {
            return true;
        }
        // Inherited fields are compared before local ones, so a difference in SystemFeature makes
        // the whole result false before any of the fields below are examined.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ContentSecurity that = ((ContentSecurity) object);
        {
            List<Principal> lhsPrincipals;
            // Both sides normalize an empty list to null, so one instance with an empty list and
            // another with no list at all compare as equal.
            lhsPrincipals = (this.isSetPrincipals() ? this.getPrincipals() : null);
            List<Principal> rhsPrincipals;
            rhsPrincipals = (that.isSetPrincipals() ? that.getPrincipals() : null);
            // Returns at the first difference; the fields after a mismatching one are never
            // compared.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "principals", lhsPrincipals), LocatorUtils.property(thatLocator, "principals", rhsPrincipals), lhsPrincipals, rhsPrincipals)) {
                return false;
            }
        }
        {
            String lhsSecuredIndex;
            lhsSecuredIndex = this.getSecuredIndex();
            String rhsSecuredIndex;
            rhsSecuredIndex = that.getSecuredIndex();
            // String attributes compare as null-or-value, so a null securedIndex differs from an
            // empty-string one.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "securedIndex", lhsSecuredIndex), LocatorUtils.property(thatLocator, "securedIndex", rhsSecuredIndex), lhsSecuredIndex, rhsSecuredIndex)) {
                return false;
            }
        }
        {
            String lhsSecureResponseWorkflow;
            lhsSecureResponseWorkflow = this.getSecureResponseWorkflow();
            String rhsSecureResponseWorkflow;
            rhsSecureResponseWorkflow = that.getSecureResponseWorkflow();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "secureResponseWorkflow", lhsSecureResponseWorkflow), LocatorUtils.property(thatLocator, "secureResponseWorkflow", rhsSecureResponseWorkflow), lhsSecureResponseWorkflow, rhsSecureResponseWorkflow)) {
                return false;
            }
        }
        {
            String lhsAllowUnsecuredDocuments;
            lhsAllowUnsecuredDocuments = this.getAllowUnsecuredDocuments();
            String rhsAllowUnsecuredDocuments;
            rhsAllowUnsecuredDocuments = that.getAllowUnsecuredDocuments();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "allowUnsecuredDocuments", lhsAllowUnsecuredDocuments), LocatorUtils.property(thatLocator, "allowUnsecuredDocuments", rhsAllowUnsecuredDocuments), lhsAllowUnsecuredDocuments, rhsAllowUnsecuredDocuments)) {
                return false;
            }
        }
        {
            String lhsAllowUpdates;
            lhsAllowUpdates = this.getAllowUpdates();
            String rhsAllowUpdates;
            rhsAllowUpdates = that.getAllowUpdates();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "allowUpdates", lhsAllowUpdates), LocatorUtils.property(thatLocator, "allowUpdates", rhsAllowUpdates), lhsAllowUpdates, rhsAllowUpdates)) {
                return false;
            }
        }
        {
            String lhsClazz;
            lhsClazz = this.getClazz();
            String rhsClazz;
            rhsClazz = that.getClazz();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "clazz", lhsClazz), LocatorUtils.property(thatLocator, "clazz", rhsClazz), lhsClazz, rhsClazz)) {
                return false;
            }
        }
        {
            String lhsStoreSecurityFields;
            lhsStoreSecurityFields = this.getStoreSecurityFields();
            String rhsStoreSecurityFields;
            rhsStoreSecurityFields = that.getStoreSecurityFields();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "storeSecurityFields", lhsStoreSecurityFields), LocatorUtils.property(thatLocator, "storeSecurityFields", rhsStoreSecurityFields), lhsStoreSecurityFields, rhsStoreSecurityFields)) {
                return false;
            }
        }
        {
            String lhsIngestWorkflowPrefix;
            lhsIngestWorkflowPrefix = this.getIngestWorkflowPrefix();
            String rhsIngestWorkflowPrefix;
            rhsIngestWorkflowPrefix = that.getIngestWorkflowPrefix();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ingestWorkflowPrefix", lhsIngestWorkflowPrefix), LocatorUtils.property(thatLocator, "ingestWorkflowPrefix", rhsIngestWorkflowPrefix), lhsIngestWorkflowPrefix, rhsIngestWorkflowPrefix)) {
                return false;
            }
        }
        {
            String lhsIndexRoutingModifierClass;
            lhsIndexRoutingModifierClass = this.getIndexRoutingModifierClass();
            String rhsIndexRoutingModifierClass;
            rhsIndexRoutingModifierClass = that.getIndexRoutingModifierClass();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "indexRoutingModifierClass", lhsIndexRoutingModifierClass), LocatorUtils.property(thatLocator, "indexRoutingModifierClass", rhsIndexRoutingModifierClass), lhsIndexRoutingModifierClass, rhsIndexRoutingModifierClass)) {
                return false;
            }
        }
        {
            String lhsPersistGroupsWithPrincipal;
            lhsPersistGroupsWithPrincipal = this.getPersistGroupsWithPrincipal();
            String rhsPersistGroupsWithPrincipal;
            rhsPersistGroupsWithPrincipal = that.getPersistGroupsWithPrincipal();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "persistGroupsWithPrincipal", lhsPersistGroupsWithPrincipal), LocatorUtils.property(thatLocator, "persistGroupsWithPrincipal", rhsPersistGroupsWithPrincipal), lhsPersistGroupsWithPrincipal, rhsPersistGroupsWithPrincipal)) {
                return false;
            }
        }
        {
            String lhsDeleteAclsOnDeleteByQuery;
            lhsDeleteAclsOnDeleteByQuery = this.getDeleteAclsOnDeleteByQuery();
            String rhsDeleteAclsOnDeleteByQuery;
            rhsDeleteAclsOnDeleteByQuery = that.getDeleteAclsOnDeleteByQuery();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "deleteAclsOnDeleteByQuery", lhsDeleteAclsOnDeleteByQuery), LocatorUtils.property(thatLocator, "deleteAclsOnDeleteByQuery", rhsDeleteAclsOnDeleteByQuery), lhsDeleteAclsOnDeleteByQuery, rhsDeleteAclsOnDeleteByQuery)) {
                return false;
            }
        }
        {
            String lhsRealmMappingBeanName;
            lhsRealmMappingBeanName = this.getRealmMappingBeanName();
            String rhsRealmMappingBeanName;
            rhsRealmMappingBeanName = that.getRealmMappingBeanName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "realmMappingBeanName", lhsRealmMappingBeanName), LocatorUtils.property(thatLocator, "realmMappingBeanName", rhsRealmMappingBeanName), lhsRealmMappingBeanName, rhsRealmMappingBeanName)) {
                return false;
            }
        }
        // Reached only when the inherited fields and all twelve local properties have matched.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Uses the shared JAXB equals strategy, so the standard equals follows the same field
        // rules as the four-argument version.
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Null locators mark this object as the root of the comparison.
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeds the running hash with the SystemFeature hash, and each field below folds into it
        // in turn, so changing the field order would change every hash value.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            List<Principal> thePrincipals;
            // The same null-for-empty normalization used in equals keeps the two methods
            // consistent: an empty list and a null list produce the same hash, just as they
            // compare equal.
            thePrincipals = (this.isSetPrincipals() ? this.getPrincipals() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "principals", thePrincipals), currentHashCode, thePrincipals);
        }
        {
            String theSecuredIndex;
            theSecuredIndex = this.getSecuredIndex();
            // Each call mixes the previous running value with this field's value, and the result
            // becomes the input for the next field.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "securedIndex", theSecuredIndex), currentHashCode, theSecuredIndex);
        }
        {
            String theSecureResponseWorkflow;
            theSecureResponseWorkflow = this.getSecureResponseWorkflow();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "secureResponseWorkflow", theSecureResponseWorkflow), currentHashCode, theSecureResponseWorkflow);
        }
        {
            String theAllowUnsecuredDocuments;
            theAllowUnsecuredDocuments = this.getAllowUnsecuredDocuments();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "allowUnsecuredDocuments", theAllowUnsecuredDocuments), currentHashCode, theAllowUnsecuredDocuments);
        }
        {
            String theAllowUpdates;
            theAllowUpdates = this.getAllowUpdates();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "allowUpdates", theAllowUpdates), currentHashCode, theAllowUpdates);
        }
        {
            String theClazz;
            theClazz = this.getClazz();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "clazz", theClazz), currentHashCode, theClazz);
        }
        {
            String theStoreSecurityFields;
            theStoreSecurityFields = this.getStoreSecurityFields();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "storeSecurityFields", theStoreSecurityFields), currentHashCode, theStoreSecurityFields);
        }
        {
            String theIngestWorkflowPrefix;
            theIngestWorkflowPrefix = this.getIngestWorkflowPrefix();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ingestWorkflowPrefix", theIngestWorkflowPrefix), currentHashCode, theIngestWorkflowPrefix);
        }
        {
            String theIndexRoutingModifierClass;
            theIndexRoutingModifierClass = this.getIndexRoutingModifierClass();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "indexRoutingModifierClass", theIndexRoutingModifierClass), currentHashCode, theIndexRoutingModifierClass);
        }
        {
            String thePersistGroupsWithPrincipal;
            thePersistGroupsWithPrincipal = this.getPersistGroupsWithPrincipal();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "persistGroupsWithPrincipal", thePersistGroupsWithPrincipal), currentHashCode, thePersistGroupsWithPrincipal);
        }
        {
            String theDeleteAclsOnDeleteByQuery;
            theDeleteAclsOnDeleteByQuery = this.getDeleteAclsOnDeleteByQuery();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "deleteAclsOnDeleteByQuery", theDeleteAclsOnDeleteByQuery), currentHashCode, theDeleteAclsOnDeleteByQuery);
        }
        {
            String theRealmMappingBeanName;
            theRealmMappingBeanName = this.getRealmMappingBeanName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "realmMappingBeanName", theRealmMappingBeanName), currentHashCode, theRealmMappingBeanName);
        }
        // Because every field feeds the hash, changing any property after the object has been
        // placed in a hash-based collection changes its hash code.
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // Delegates to the strategy-based version with a null root locator, which matches how
        // equals(Object) starts its comparison.
        return this.hashCode(null, strategy);
    }

    @Override
    public Object clone() {
        // Builds a fresh instance through createNewInstance and fills it through copyTo, rather
        // than using Object.clone.
        return copyTo(createNewInstance());
    }

    public Object copyTo(Object target) {
        // Applies the shared JAXB copy strategy, and the null locator marks this object as the
        // root of the copy.
        final CopyStrategy strategy = JAXBCopyStrategy.INSTANCE;
        return copyTo(null, target, strategy);
    }

    @Override
    public Object copyTo(ObjectLocator locator, Object target, CopyStrategy strategy) {
        // With no target given, a new instance is created; otherwise the caller's object is filled
        // in place and then returned.
        final Object draftCopy = ((target == null) ? createNewInstance() : target);
        // The superclass copies its own fields first and does this even when the target turns out
        // not to be a ContentSecurity.
        super.copyTo(locator, draftCopy, strategy);
        // A target that is not a ContentSecurity receives only the inherited fields; none of the
        // properties declared here are written to it.
        if (draftCopy instanceof ContentSecurity) {
            final ContentSecurity copy = ((ContentSecurity) draftCopy);
            if (this.isSetPrincipals()) {
                List<Principal> sourcePrincipals;
                // The isSet test is repeated here inside a branch that already passed it, so the
                // result is always the current list.
                sourcePrincipals = (this.isSetPrincipals() ? this.getPrincipals() : null);
                @SuppressWarnings("unchecked")
                List<Principal> copyPrincipals = ((List<Principal>) strategy.copy(LocatorUtils.property(locator, "principals", sourcePrincipals), sourcePrincipals));
                // Discards any list the target already had, so entries from an earlier state of
                // the target are never mixed into the copied ones.
                copy.unsetPrincipals();
                if (copyPrincipals != null) {
                    // Takes a freshly created list from the target and fills it, so the target
                    // ends up owning its own list rather than sharing the object the strategy
                    // returned.
                    List<Principal> uniquePrincipalsl = copy.getPrincipals();
                    uniquePrincipalsl.addAll(copyPrincipals);
                }
            } else {
                // When the source list is null or empty, the target's list is cleared as well, so
                // an unset source never leaves old principals behind.
                copy.unsetPrincipals();
            }
            if (this.isSetSecuredIndex()) {
                String sourceSecuredIndex;
                sourceSecuredIndex = this.getSecuredIndex();
                // The copied string is stored through the setter; for the other branch the field
                // is written directly, which has the same effect here.
                String copySecuredIndex = ((String) strategy.copy(LocatorUtils.property(locator, "securedIndex", sourceSecuredIndex), sourceSecuredIndex));
                copy.setSecuredIndex(copySecuredIndex);
            } else {
                // Clearing the field explicitly matters when the caller passed in an existing
                // target, because a stale value from that target would otherwise survive the copy.
                copy.securedIndex = null;
            }
            if (this.isSetSecureResponseWorkflow()) {
                String sourceSecureResponseWorkflow;
                sourceSecureResponseWorkflow = this.getSecureResponseWorkflow();
                String copySecureResponseWorkflow = ((String) strategy.copy(LocatorUtils.property(locator, "secureResponseWorkflow", sourceSecureResponseWorkflow), sourceSecureResponseWorkflow));
                copy.setSecureResponseWorkflow(copySecureResponseWorkflow);
            } else {
                copy.secureResponseWorkflow = null;
            }
            if (this.isSetAllowUnsecuredDocuments()) {
                String sourceAllowUnsecuredDocuments;
                sourceAllowUnsecuredDocuments = this.getAllowUnsecuredDocuments();
                String copyAllowUnsecuredDocuments = ((String) strategy.copy(LocatorUtils.property(locator, "allowUnsecuredDocuments", sourceAllowUnsecuredDocuments), sourceAllowUnsecuredDocuments));
                copy.setAllowUnsecuredDocuments(copyAllowUnsecuredDocuments);
            } else {
                copy.allowUnsecuredDocuments = null;
            }
            if (this.isSetAllowUpdates()) {
                String sourceAllowUpdates;
                sourceAllowUpdates = this.getAllowUpdates();
                String copyAllowUpdates = ((String) strategy.copy(LocatorUtils.property(locator, "allowUpdates", sourceAllowUpdates), sourceAllowUpdates));
                copy.setAllowUpdates(copyAllowUpdates);
            } else {
                // Example: copying a source with no allowUpdates onto a target holding
                // allowUpdates "x" leaves the target with null, so that after the copy the two
                // match.
                copy.allowUpdates = null;
            }
            if (this.isSetClazz()) {
                String sourceClazz;
                sourceClazz = this.getClazz();
                String copyClazz = ((String) strategy.copy(LocatorUtils.property(locator, "clazz", sourceClazz), sourceClazz));
                copy.setClazz(copyClazz);
            } else {
                copy.clazz = null;
            }
            if (this.isSetStoreSecurityFields()) {
                String sourceStoreSecurityFields;
                sourceStoreSecurityFields = this.getStoreSecurityFields();
                String copyStoreSecurityFields = ((String) strategy.copy(LocatorUtils.property(locator, "storeSecurityFields", sourceStoreSecurityFields), sourceStoreSecurityFields));
                copy.setStoreSecurityFields(copyStoreSecurityFields);
            } else {
                copy.storeSecurityFields = null;
            }
            if (this.isSetIngestWorkflowPrefix()) {
                String sourceIngestWorkflowPrefix;
                sourceIngestWorkflowPrefix = this.getIngestWorkflowPrefix();
                String copyIngestWorkflowPrefix = ((String) strategy.copy(LocatorUtils.property(locator, "ingestWorkflowPrefix", sourceIngestWorkflowPrefix), sourceIngestWorkflowPrefix));
                copy.setIngestWorkflowPrefix(copyIngestWorkflowPrefix);
            } else {
                copy.ingestWorkflowPrefix = null;
            }
            if (this.isSetIndexRoutingModifierClass()) {
                String sourceIndexRoutingModifierClass;
                sourceIndexRoutingModifierClass = this.getIndexRoutingModifierClass();
                String copyIndexRoutingModifierClass = ((String) strategy.copy(LocatorUtils.property(locator, "indexRoutingModifierClass", sourceIndexRoutingModifierClass), sourceIndexRoutingModifierClass));
                copy.setIndexRoutingModifierClass(copyIndexRoutingModifierClass);
            } else {
                copy.indexRoutingModifierClass = null;
            }
            if (this.isSetPersistGroupsWithPrincipal()) {
                String sourcePersistGroupsWithPrincipal;
                sourcePersistGroupsWithPrincipal = this.getPersistGroupsWithPrincipal();
                String copyPersistGroupsWithPrincipal = ((String) strategy.copy(LocatorUtils.property(locator, "persistGroupsWithPrincipal", sourcePersistGroupsWithPrincipal), sourcePersistGroupsWithPrincipal));
                copy.setPersistGroupsWithPrincipal(copyPersistGroupsWithPrincipal);
            } else {
                copy.persistGroupsWithPrincipal = null;
            }
            if (this.isSetDeleteAclsOnDeleteByQuery()) {
                String sourceDeleteAclsOnDeleteByQuery;
                sourceDeleteAclsOnDeleteByQuery = this.getDeleteAclsOnDeleteByQuery();
                String copyDeleteAclsOnDeleteByQuery = ((String) strategy.copy(LocatorUtils.property(locator, "deleteAclsOnDeleteByQuery", sourceDeleteAclsOnDeleteByQuery), sourceDeleteAclsOnDeleteByQuery));
                copy.setDeleteAclsOnDeleteByQuery(copyDeleteAclsOnDeleteByQuery);
            } else {
                copy.deleteAclsOnDeleteByQuery = null;
            }
            if (this.isSetRealmMappingBeanName()) {
                String sourceRealmMappingBeanName;
                sourceRealmMappingBeanName = this.getRealmMappingBeanName();
                String copyRealmMappingBeanName = ((String) strategy.copy(LocatorUtils.property(locator, "realmMappingBeanName", sourceRealmMappingBeanName), sourceRealmMappingBeanName));
                copy.setRealmMappingBeanName(copyRealmMappingBeanName);
            } else {
                // Last property; at this point every local field of the target reflects the
                // source, with each unset property null.
                copy.realmMappingBeanName = null;
            }
        }
        // Returns the target object itself, which is the caller's own object when one was passed
        // in.
        return draftCopy;
    }

    // Used as the factory by both clone and copyTo; a subclass that does not override it receives
    // plain ContentSecurity objects from those methods.
    public Object createNewInstance() {
        return new ContentSecurity();
    }

}
