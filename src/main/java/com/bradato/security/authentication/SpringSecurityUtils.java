package com.bradato.security.authentication;

import com.bradato.sdk.security.BradatoPrincipal;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Access to the signed-in user held in Spring Security's context.
 */
public class SpringSecurityUtils {

    /**
     * @return the signed-in principal of the current request, or null when nobody is signed in
     */
    public static BradatoPrincipal getCurrentPrincipal() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth == null || !(auth.getPrincipal() instanceof BradatoPrincipal)) {
            return null;
        }
        return (BradatoPrincipal) auth.getPrincipal();
    }
}
