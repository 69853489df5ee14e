// Stand-in for the platform (not the real implementation): describes a connector's configuration option.
package com.bradato.sdk.server.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter of a connector as a configuration option and describes how the option is offered.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ConfigurationOption {

    /** Whether an option must be given. */
    enum OptionLevel {
        Required,
        Optional
    }

    /** Not offered to users. */
    boolean hidden() default false;

    String description() default "";

    String longOpt() default "";

    String shortOpt() default "";

    String displayName() default "";

    /** The value the option takes when given as a switch without a value. */
    String switchValue() default "";

    OptionLevel optionLevel() default OptionLevel.Optional;
}
