// Stand-in for the platform (not the real implementation): unchecked wrapper of a BradatoException.
package com.bradato.sdk;

/**
 * Carries a {@link BradatoException} where no checked exception may be thrown; the message is the
 * wrapped exception's message and the cause is the wrapped exception.
 */
public class BradatoRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BradatoRuntimeException(BradatoException cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
