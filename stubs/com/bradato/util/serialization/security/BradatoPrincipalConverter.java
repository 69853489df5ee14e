// Stand-in for the platform (not the real implementation): XStream converter of a principal to and from XML.
package com.bradato.util.serialization.security;

import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipal.PrincipalType;
import com.bradato.sdk.security.BradatoPrincipalAlias;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Reads and writes a {@link BradatoPrincipal} as an element of this form (the element's own name
 * is not checked):
 * <pre>
 * &lt;principal realm="corp" id="bob" name="Bob" type="USER"&gt;
 *   &lt;membership realm="corp" id="staff"/&gt;
 *   &lt;alias realm="ldap" id="b.smith"/&gt;
 * &lt;/principal&gt;
 * </pre>
 * {@code type} is USER or GROUP (any case; absent or unknown gives no type). Each {@code membership}
 * child makes the principal a member of the group with that realm and id; each {@code alias} child
 * names another key of the same principal. Other children are ignored.
 */
public class BradatoPrincipalConverter implements Converter {

    static final String REALM = "realm";
    static final String ID = "id";
    static final String NAME = "name";
    static final String TYPE = "type";
    static final String MEMBERSHIP = "membership";
    static final String ALIAS = "alias";

    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class type) {
        return BradatoPrincipal.class.equals(type);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        BradatoPrincipal principal = (BradatoPrincipal) source;
        addAttribute(writer, REALM, principal.getRealmId());
        addAttribute(writer, ID, principal.getPrincipalId());
        addAttribute(writer, NAME, principal.getName());
        if (principal.getPrincipalType() != null) {
            writer.addAttribute(TYPE, principal.getPrincipalType().name());
        }
        for (BradatoGroupMembership membership : principal.getGroupMemberships()) {
            BradatoPrincipalKey group = membership.getGroupKey();
            writer.startNode(membership instanceof BradatoPrincipalAlias ? ALIAS : MEMBERSHIP);
            addAttribute(writer, REALM, group.getRealmId());
            addAttribute(writer, ID, group.getPrincipalId());
            writer.endNode();
        }
    }

    /** Reads the principal at the reader's current element; the context is not used and may be null. */
    @Override
    public BradatoPrincipal unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        BradatoPrincipal principal = new BradatoPrincipal(reader.getAttribute(REALM), reader.getAttribute(ID),
                reader.getAttribute(NAME), PrincipalType.fromExternal(reader.getAttribute(TYPE)));
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String tag = reader.getNodeName();
            if (MEMBERSHIP.equals(tag) || ALIAS.equals(tag)) {
                BradatoPrincipalKey other = new BradatoPrincipalKey(reader.getAttribute(REALM), reader.getAttribute(ID));
                BradatoPrincipalKey self = new BradatoPrincipalKey(principal.getRealmId(), principal.getPrincipalId());
                principal.addGroupMembership(MEMBERSHIP.equals(tag)
                        ? new BradatoGroupMembership(self, other)
                        : new BradatoPrincipalAlias(self, other));
            }
            reader.moveUp();
        }
        return principal;
    }

    private static void addAttribute(HierarchicalStreamWriter writer, String name, String value) {
        if (value != null) {
            writer.addAttribute(name, value);
        }
    }
}
