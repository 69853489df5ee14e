// Stand-in for the platform (not the real implementation): per-thread context with the processing result.
package com.bradato.platform.util;

import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.util.BradatoLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IllegalFormatException;
import java.util.List;

/**
 * The context of the current thread's work. Its {@link ProcessingResult} logs the warnings and
 * collects the failed documents that components report while the thread processes documents, so
 * the runtime can drop them.
 */
public final class PlatformContext {

    private static final ThreadLocal<PlatformContext> CURRENT = ThreadLocal.withInitial(PlatformContext::new);

    private final ProcessingResult processingResult = new ProcessingResult();

    private PlatformContext() {
    }

    /** @return the current thread's context */
    public static PlatformContext get() {
        return CURRENT.get();
    }

    public ProcessingResult getProcessingResult() {
        return processingResult;
    }

    /**
     * Warnings (logged) and failed documents reported during processing.
     */
    public static final class ProcessingResult {

        private static final BradatoLogger LOG = BradatoLogger.getLogger(ProcessingResult.class);

        private final List<String> failedIds = new ArrayList<String>();

        private ProcessingResult() {
        }

        /** Logs a warning about the document. */
        public void warn(IngestDocument doc, ErrorCode code, String fmt, Object... args) {
            String message;
            try {
                message = String.format(fmt, args);
            } catch (IllegalFormatException e) {
                message = fmt;
            }
            LOG.warn(code, "Document %s: %s", doc == null ? null : doc.getId(), message);
        }

        /** Records the document as failed. */
        public void fail(IngestDocument doc) {
            failedIds.add(doc.getId());
        }

        /** @return the ids of the failed documents in the order reported */
        public List<String> getFailedIds() {
            return Collections.unmodifiableList(failedIds);
        }

        /** Forgets the failures. */
        public void reset() {
            failedIds.clear();
        }
    }
}
