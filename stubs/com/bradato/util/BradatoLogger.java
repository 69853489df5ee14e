// Stand-in for the platform (not the real implementation): the platform logger, over java.util.logging.
package com.bradato.util;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.ErrorCode;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs formatted messages ({@link String#format(String, Object...)}) through java.util.logging;
 * warnings and errors are prefixed with their error code. trace is FINEST, debug FINE, warn
 * WARNING and error SEVERE.
 */
public final class BradatoLogger {

    private final Logger logger;

    private BradatoLogger(Logger logger) {
        this.logger = logger;
    }

    public static BradatoLogger getLogger(Class<?> type) {
        return getLogger(type.getName());
    }

    public static BradatoLogger getLogger(String name) {
        return new BradatoLogger(Logger.getLogger(name));
    }

    public void trace(String fmt, Object... args) {
        log(Level.FINEST, null, null, fmt, args);
    }

    public void debug(String fmt, Object... args) {
        log(Level.FINE, null, null, fmt, args);
    }

    public void warn(ErrorCode code, String fmt, Object... args) {
        log(Level.WARNING, code, null, fmt, args);
    }

    public void warn(ErrorCode code, Throwable cause, String fmt, Object... args) {
        log(Level.WARNING, code, cause, fmt, args);
    }

    /** Logs the exception's message under its error code, with the exception. */
    public void warn(BradatoException e) {
        log(Level.WARNING, e.getErrorCode(), e, "%s", e.getMessage());
    }

    public void error(ErrorCode code, String fmt, Object... args) {
        log(Level.SEVERE, code, null, fmt, args);
    }

    public void error(ErrorCode code, Throwable cause, String fmt, Object... args) {
        log(Level.SEVERE, code, cause, fmt, args);
    }

    private void log(Level level, ErrorCode code, Throwable cause, String fmt, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        String message = format(fmt, args);
        if (code != null) {
            message = "[" + code.name() + "] " + message;
        }
        logger.logp(level, logger.getName(), null, message, cause);
    }

    /** A format that does not fit its arguments is logged as it is, with the arguments appended. */
    private static String format(String fmt, Object... args) {
        if (fmt == null) {
            return String.valueOf(Arrays.toString(args));
        }
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            return args == null || args.length == 0 ? fmt : fmt + " " + Arrays.toString(args);
        }
    }
}
