// Stand-in for the platform (not the real implementation): the logger handed to components.
package com.bradato.sdk.server.util;

import com.bradato.sdk.error.ErrorCode;
import com.bradato.util.BradatoLogger;

/**
 * A component's logger.
 */
public class AieLogger {

    private final BradatoLogger log;

    public AieLogger(String name) {
        this.log = BradatoLogger.getLogger(name);
    }

    public void warn(ErrorCode code, String fmt, Object... args) {
        log.warn(code, fmt, args);
    }
}
