package com.bradato.security.config;

/**
 * Generic configuration bean for content security models.
 *
 */
public class GenericContentSecurityConfig implements Cloneable {

    /**
     * The ID for the security realm. This ID is used to classify security principals
     * to support each principal from a set of disparate and independent context sources.
     */
    private String realmId = "BradatoRealm";

    @Override
    public GenericContentSecurityConfig clone() {
        try {
            // super.clone() already copies every field. realmId is an immutable String, so sharing
            // the reference is enough.
            final GenericContentSecurityConfig clone = (GenericContentSecurityConfig)super.clone();
            clone.realmId = this.realmId;
            return clone;
        } catch (final CloneNotSupportedException ex) {
            throw new RuntimeException(ex); // clone object should always support cloning
        }
    }

    /**
     * Equality and hash rest on realmId alone and both handle null, so configs with the same realm
     * are equal. Keep both in step when adding fields.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (realmId == null ? 0 : realmId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing classes means a subclass instance never equals a base instance, even with the
        // same realm.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final GenericContentSecurityConfig other = (GenericContentSecurityConfig)obj;
        if (realmId == null) {
            if (other.realmId != null) {
                return false;
            }
        } else if (!realmId.equals(other.realmId)) {
            return false;
        }
        return true;
    }

    public String getRealmId() {
        return realmId;
    }

    public void setRealmId(final String realmId) {
        this.realmId = realmId;
    }
}
