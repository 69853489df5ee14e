// Stand-in for the platform (not the real implementation): settings read from Java system properties.
package com.bradato.bus;

import com.bradato.sdk.error.ConfigurationError;
import com.bradato.util.BradatoLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The platform's settings, taken from Java system properties, and {@code ${name}} references to
 * them inside configuration values.
 */
public final class PsbProperties {

    private static final BradatoLogger LOG = BradatoLogger.getLogger(PsbProperties.class);
    private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

    private PsbProperties() {
    }

    /**
     * @return the system property as an int, or the default when it is not set or not an integer
     */
    public static int getProperty(String name, int defaultValue) {
        String value = System.getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            LOG.warn(ConfigurationError.GENERAL_ERROR, "Property %s=%s is not an integer, using %s", name, value, defaultValue);
            return defaultValue;
        }
    }

    /** @return true if the value holds a {@code ${...}} reference */
    public static boolean referencesAnyProperty(String value) {
        return value != null && value.contains("${");
    }

    /**
     * @return the value with each {@code ${name}} replaced by the system property of that name;
     *         references to unset properties stay as they are
     */
    public static String processValue(String value) {
        if (value == null) {
            return null;
        }
        Matcher m = REFERENCE.matcher(value);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String replacement = System.getProperty(m.group(1).trim());
            m.appendReplacement(out, Matcher.quoteReplacement(replacement == null ? m.group() : replacement));
        }
        m.appendTail(out);
        return out.toString();
    }
}
