// Stand-in for the platform (not the real implementation): a named permission such as read.
package com.bradato.sdk.security;

import java.io.Serializable;
import java.util.Locale;

/**
 * A permission named by a word; two permissions are equal when their names are equal ignoring case,
 * so {@code new BradatoPermission("read")} equals {@link #READ}.
 */
public class BradatoPermission implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The permission to read a document. */
    public static final BradatoPermission READ = new BradatoPermission("read");

    private final String name;

    public BradatoPermission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BradatoPermission && BradatoPrincipalKey.equalsIgnoreCase(name, ((BradatoPermission) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
