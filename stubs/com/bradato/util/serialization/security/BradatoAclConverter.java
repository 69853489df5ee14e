// Stand-in for the platform (not the real implementation): XStream converter of an ACL to and from XML.
package com.bradato.util.serialization.security;

import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoAclEntry;
import com.bradato.sdk.security.BradatoPermission;
import com.bradato.sdk.security.BradatoPrincipal;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.Dom4JReader;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Reads and writes a {@link BradatoAcl} as an element of this form (the element's own name is not
 * checked):
 * <pre>
 * &lt;acl&gt;
 *   &lt;entry negative="false" permissions="read,write"&gt;
 *     &lt;principal realm="corp" id="staff" name="Staff" type="GROUP"/&gt;
 *   &lt;/entry&gt;
 *   &lt;entry negative="true"&gt;
 *     &lt;principal realm="corp" name="Mallory" type="USER"/&gt;
 *   &lt;/entry&gt;
 * &lt;/acl&gt;
 * </pre>
 * Each {@code entry} holds one {@code principal} in the form of {@link BradatoPrincipalConverter}
 * (a principal may be named by realm and name only). {@code permissions} is a comma-separated list
 * of permission names, "read" when absent; {@code negative="true"} makes the entry deny them
 * (default false). An entry without a principal is an error; other children are ignored.
 */
public class BradatoAclConverter implements Converter {

    private static final String ENTRY = "entry";
    private static final String PRINCIPAL = "principal";
    private static final String NEGATIVE = "negative";
    private static final String PERMISSIONS = "permissions";

    private final BradatoPrincipalConverter principalConverter = new BradatoPrincipalConverter();

    /** Reads the ACL of a dom4j element in the form above. */
    public static BradatoAcl fromXml(Element aclElement) {
        return new BradatoAclConverter().unmarshal(new Dom4JReader(aclElement), null);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class type) {
        return BradatoAcl.class.equals(type);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        for (BradatoAclEntry entry : (BradatoAcl) source) {
            writer.startNode(ENTRY);
            writer.addAttribute(NEGATIVE, String.valueOf(entry.isNegative()));
            StringBuilder perms = new StringBuilder();
            for (BradatoPermission permission : entry.getPermissions()) {
                perms.append(perms.length() == 0 ? "" : ",").append(permission.getName());
            }
            writer.addAttribute(PERMISSIONS, perms.toString());
            writer.startNode(PRINCIPAL);
            principalConverter.marshal(entry.getBradatoPrincipal(), writer, context);
            writer.endNode();
            writer.endNode();
        }
    }

    /** Reads the ACL at the reader's current element; the context is not used and may be null. */
    @Override
    public BradatoAcl unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        BradatoAcl acl = new BradatoAcl();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if (ENTRY.equals(reader.getNodeName())) {
                acl.addEntry(readEntry(reader, context));
            }
            reader.moveUp();
        }
        return acl;
    }

    private BradatoAclEntry readEntry(HierarchicalStreamReader reader, UnmarshallingContext context) {
        boolean negative = Boolean.parseBoolean(reader.getAttribute(NEGATIVE));
        String names = reader.getAttribute(PERMISSIONS);
        List<BradatoPermission> permissions = new ArrayList<BradatoPermission>();
        for (String name : (names == null ? BradatoPermission.READ.getName() : names).split(",")) {
            if (!name.trim().isEmpty()) {
                permissions.add(new BradatoPermission(name.trim()));
            }
        }
        BradatoPrincipal principal = null;
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if (PRINCIPAL.equals(reader.getNodeName())) {
                principal = principalConverter.unmarshal(reader, context);
            }
            reader.moveUp();
        }
        if (principal == null) {
            throw new ConversionException("ACL entry without a principal");
        }
        return new BradatoAclEntry(principal, permissions, negative);
    }
}
