// Stand-in for the platform (not the real implementation): checked exception carrying an error code.
package com.bradato.sdk;

import com.bradato.sdk.error.ErrorCode;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * The platform's checked exception: an {@link ErrorCode} and a message built with
 * {@link String#format(String, Object...)} from a format and its arguments.
 */
public class BradatoException extends Exception {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public BradatoException(ErrorCode errorCode, String fmt, Object... args) {
        super(format(fmt, args));
        this.errorCode = errorCode;
    }

    public BradatoException(ErrorCode errorCode, Throwable cause, String fmt, Object... args) {
        super(format(fmt, args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Formats the message; a format that does not fit its arguments is kept as it is, with the
     * arguments appended, so that building an exception never fails.
     */
    private static String format(String fmt, Object... args) {
        if (fmt == null) {
            return null;
        }
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            return args == null || args.length == 0 ? fmt : fmt + " " + Arrays.toString(args);
        }
    }
}
