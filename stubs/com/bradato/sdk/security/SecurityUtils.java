// Stand-in for the platform (not the real implementation): attaches an ACL to an ingest document.
package com.bradato.sdk.security;

import com.bradato.sdk.ingest.IngestDocument;

/**
 * Security helpers of the platform SDK.
 */
public final class SecurityUtils {

    private SecurityUtils() {
    }

    /** Sets the ACL of the document, replacing any ACL it had. */
    public static void attachAcl(IngestDocument doc, BradatoAcl acl) {
        doc.setAcl(acl);
    }
}
