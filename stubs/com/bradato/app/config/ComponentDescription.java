// Stand-in for the platform (not the real implementation): describes a component class.
package com.bradato.app.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The groups and the description of a component class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ComponentDescription {

    String[] groups() default {};

    String description() default "";
}
