/*
 * Builds a report from an XML document by finding the first acl element and the first errors
 * element at any depth. Each one found is converted, and an absent one stays null.
 */
package com.bradato.security.api.objreport;

import com.bradato.sdk.security.BradatoAcl;
import com.bradato.util.serialization.security.BradatoAclConverter;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Returns an ACL and the error report that the service may have created along the way.
 */
public final class AclReport extends ObjectReport {

    private BradatoAcl acl = null;
    
    public static AclReport fromXml(Document aclReport) {
        // The expression searches the whole tree, so it also matches an acl element nested below
        // the root.
        Element aclElement = (Element)aclReport.selectSingleNode("//acl");
        BradatoAcl acl = aclElement == null ? null : BradatoAclConverter.fromXml(aclElement);
        Element errorsElement = (Element)aclReport.selectSingleNode("//errors");
        // A missing errors element leaves errorReport null, so every inherited has* method returns
        // false.
        ErrorReport errorReport = errorsElement == null ? null : ErrorReport.fromXml(errorsElement);
        return new AclReport(acl, errorReport);
    }

    /**
     * Private, so instances come only from fromXml.
     */
    private AclReport(BradatoAcl acl, ErrorReport errorReport) {
        this.acl = acl;
        this.errorReport = errorReport;
    }

    public BradatoAcl getAcl() {
        return acl;
    }
    
    public boolean hasAcl() {
        return acl != null;
    }

}
