// Stand-in for the platform (not the real implementation): lets a component receive its logger.
package com.bradato.sdk.server.component.configuration;

import com.bradato.sdk.server.util.AieLogger;

/**
 * Receives a logger named after the component when created.
 */
public interface AieLoggerAware {

    void setAieLogger(AieLogger log);
}
