// Stand-in for the platform (not the real implementation): marks a deliberate static-analysis finding.
package com.bradato.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tells static analysis that a finding (its pattern in {@link #value()}) is intended, and why.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface SuppressWarnings {

    /** The suppressed finding's pattern. */
    String value();

    /** Why the finding is intended. */
    String justification() default "";
}
