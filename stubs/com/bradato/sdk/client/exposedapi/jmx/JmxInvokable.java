// Stand-in for the platform (not the real implementation): marks an API method as invokable over JMX.
package com.bradato.sdk.client.exposedapi.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a {@link JmxManageable} API as invokable over JMX.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JmxInvokable {
}
