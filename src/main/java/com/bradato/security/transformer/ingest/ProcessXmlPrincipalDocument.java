/*
 * Turns an XML user or group element into a BradatoPrincipal attached to the ingest document.
 * processXML maps the tag to a principal type, parses the id attribute of the form name@realm with
 * id2key, and uses the key's guid as the name when none is given. processMembers then adds
 * memberships and aliases from the child elements. A bad tag or id is reported through
 * feedbackHandler and rejects the document by returning false, while a bad child element only
 * skips that child.
 */
package com.bradato.security.transformer.ingest;

import com.bradato.platform.transformer.ingest.xml.AbstractXMLDocumentTransformer;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.ConfigurationError;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipal.PrincipalType;
import com.bradato.sdk.security.BradatoPrincipalAlias;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.util.BradatoLogger;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProcessXmlPrincipalDocument extends AbstractXMLDocumentTransformer {

    /**
     * Used only by the static id2key.
     */
    private static final BradatoLogger log = BradatoLogger.getLogger(ProcessXmlPrincipalDocument.class);
    private static final String ID = "id";
    private static final String NAME = "name";
    /**
     * Serves both as the tag of a group principal and as the attribute naming the group on a child
     * element.
     */
    private static final String GROUP = "group";
    private static final String USER = "user";
    private static final String MEMBERSHIP = "membership";
    private static final String ALIAS = "alias";
    private static final String PRINCIPAL="principal";

    @Override
    public boolean processXML(Element xmlElem, IngestDocument doc) throws BradatoException {

        // get the document attributes
        String tag = xmlElem.getNodeName();
        // Only group and user tags are accepted; any other tag, e.g. role, is warned about and the
        // document is rejected.
        PrincipalType type = null;
        if (GROUP.equals(tag)) {
            type = PrincipalType.GROUP;
        } else if (USER.equals(tag)) {
            type = PrincipalType.USER;
        } else {
            feedbackHandler.warn(doc, null, "Unsupported XML tag %s", tag);
            return false;
        }

        String idval = xmlElem.getAttribute(ID);
        // The DOM returns an empty string for an absent attribute, so a missing id and an empty
        // one are both rejected here.
        if (StringUtils.isEmpty(idval)) {
            feedbackHandler.warn(doc, null, "Missing ID attribute");
            return false;
        }
        // For example u1@r1 parses to a key, while u1, u1@ and u1@r1@x give null and reject the
        // document.
        BradatoPrincipalKey key = id2key(idval);
        if (key == null) {
            feedbackHandler.warn(doc, null, "Invalid ID attribute '%s', must be of form name@realm", idval);
            return false;
        }
        String name = xmlElem.getAttribute(NAME);
        if (StringUtils.isEmpty(name)) {
            // ouch, no name, use id
            name = key.getGuid();
        }
        BradatoPrincipal principal = new BradatoPrincipal(key, name, type);
        // Memberships are added before the principal is attached to the document.
        processMembers(principal, xmlElem, doc);

        doc.setPrincipal(principal);
        return true;

    }

    /**
     * Each child element must carry both principal and group attributes of the form name@realm. Any
     * child element missing either, or with a value of another form, whatever its tag, is warned
     * about and skipped. Only membership and alias tags are
     * then used, and other tags are skipped with a debug message.
     */
    private void processMembers(BradatoPrincipal principal, Element xmlElem, IngestDocument doc) {
        // Child nodes include text and comment nodes, which the instanceof check skips; only
        // direct children are read, not deeper descendants.
        NodeList children = xmlElem.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                Element child = (Element) children.item(i);
                String tag = child.getNodeName();
                String principalValue = child.getAttribute(PRINCIPAL);
                String groupValue = child.getAttribute(GROUP);
                // id2key logs an error for each malformed value, so one bad child can produce both
                // a log error and a feedback warning.
                if (StringUtils.isBlank(principalValue) || StringUtils.isBlank(groupValue)
                        || id2key(principalValue) == null || id2key(groupValue) == null) {
                    feedbackHandler.warn(doc, null, "Principal %s has invalid input xml for membership %s:%s",
                        principal, principalValue, groupValue);
                    continue;
                }
                if (MEMBERSHIP.equals(tag)) {
                    BradatoPrincipalKey p = id2key(principalValue);
                    BradatoPrincipalKey g = id2key(groupValue);
                    // The values are parsed again here, since the check above kept none of its
                    // keys; both kinds of child go through addGroupMembership.
                    principal.addGroupMembership(new BradatoGroupMembership(p, g));
                } else if (ALIAS.equals(tag)) {
                    BradatoPrincipalKey p = id2key(principalValue);
                    BradatoPrincipalKey g = id2key(groupValue);
                    principal.addGroupMembership(new BradatoPrincipalAlias(p, g));
                } else
                    feedbackHandler.debug(doc, "Skipping Element: %s", tag);
            }
        }
    }

    public static final BradatoPrincipalKey id2key(String id) {

        // Splitting on @ drops trailing empty parts, so u1@ yields one part and is rejected, while
        // @r1 yields two parts and is accepted with an empty first part.
        String[] split = id.split("@");
        if (split.length == 2)
            return new BradatoPrincipalKey(split[1], split[0]);
        // Logs and returns null instead of throwing; every caller treats null as invalid input.
        log.error(ConfigurationError.GENERAL_ERROR, " Principal %s should be of the format UserID@Realm", id);
        return null;
    }

}
