// Stand-in for the platform (not the real implementation): null-safe string helpers.
package com.bradato.util;

/**
 * String helpers of the platform.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** @return the index of the last occurrence of the character, or -1 if absent or the text is null */
    public static int lastIndexOf(String text, char ch) {
        return text == null ? -1 : text.lastIndexOf(ch);
    }
}
