// Stand-in for the platform (not the real implementation): startup callback of components.
package com.bradato.sdk.server.component.lifecycle;

import com.bradato.sdk.BradatoException;

/**
 * Called once all local component instances have been created.
 */
public interface AfterAllLocalInstancesStarted {

    void afterAllLocalInstancesStarted() throws BradatoException;
}
