// Stand-in for the platform (not the real implementation): platform component callbacks.
package com.bradato.platform;

import com.bradato.sdk.BradatoException;

/**
 * Callbacks of platform components.
 */
public interface PlatformComponent {

    /** Called once every local instance of the component has started. */
    interface AllStarted {

        void allLocalInstancesStarted() throws BradatoException;
    }
}
