// Stand-in for the platform (not the real implementation): how the outputs of a multi-output transformer are delivered.
package com.bradato.sdk.server.component.configuration.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * incremental = true: each output goes on as soon as it is produced; false: the outputs of one
 * input document go on together after the transformer returns (none if it throws).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MultiOutputDocumentTransformerMode {

    boolean incremental() default true;
}
