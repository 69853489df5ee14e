// Stand-in for the platform (not the real implementation): two keys naming the same principal.
package com.bradato.sdk.security;

/**
 * A membership that holds both ways: the principal and the "group" key are aliases of each other.
 */
public class BradatoPrincipalAlias extends BradatoGroupMembership {

    private static final long serialVersionUID = 1L;

    public BradatoPrincipalAlias(BradatoPrincipalKey principalKey, BradatoPrincipalKey aliasKey) {
        super(principalKey, aliasKey);
    }
}
