// Stand-in for the platform (not the real implementation): marks an API as managed over JMX.
package com.bradato.sdk.client.exposedapi.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an exposed API type whose {@link JmxInvokable} methods are offered over JMX.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JmxManageable {
}
