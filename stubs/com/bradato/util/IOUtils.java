// Stand-in for the platform (not the real implementation): text to bytes.
package com.bradato.util;

import java.nio.charset.StandardCharsets;

/**
 * I/O helpers of the platform.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /** @return the UTF-8 bytes of the text */
    public static byte[] getBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
