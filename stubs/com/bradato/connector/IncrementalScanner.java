// Stand-in for the platform (not the real implementation): a scanner that keeps what it saw between runs.
package com.bradato.connector;

import com.bradato.sdk.BradatoException;

/**
 * A scanner that remembers what earlier runs fed, so a run feeds changes and deletes what is gone.
 */
public interface IncrementalScanner {

    /** Forgets everything earlier runs recorded, so the next run feeds all again. */
    void reset() throws BradatoException;
}
