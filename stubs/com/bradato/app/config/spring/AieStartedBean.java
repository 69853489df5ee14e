// Stand-in for the platform (not the real implementation): callback for beans once the platform has started.
package com.bradato.app.config.spring;

import com.bradato.sdk.BradatoException;

/**
 * A bean of the application context called once the platform has started.
 */
public interface AieStartedBean {

    void afterAieStarted() throws BradatoException;
}
