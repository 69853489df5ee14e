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
 * The context of the current thread's work. Its {@link ProcessingResult} collects the warnings and
 * failed documents that components report while the thread processes documents, so the runtime
 * (or a test) can read them afterwards and {@link ProcessingResult#reset() reset} them.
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
     * Warnings and failed documents reported during processing.
     */
    public static final class ProcessingResult {

        private static final BradatoLogger LOG = BradatoLogger.getLogger(ProcessingResult.class);

        private final List<Warning> warnings = new ArrayList<Warning>();
        private final List<String> failedIds = new ArrayList<String>();

        private ProcessingResult() {
        }

        /** Records (and logs) a warning about the document. */
        public void warn(IngestDocument doc, ErrorCode code, String fmt, Object... args) {
            String message;
            try {
                message = String.format(fmt, args);
            } catch (IllegalFormatException e) {
                message = fmt;
            }
            String id = doc == null ? null : doc.getId();
            warnings.add(new Warning(id, code, message));
            LOG.warn(code, "Document %s: %s", id, message);
        }

        /** Records the document as failed. */
        public void fail(IngestDocument doc) {
            failedIds.add(doc.getId());
        }

        /** @return the warnings in the order reported */
        public List<Warning> getWarnings() {
            return Collections.unmodifiableList(warnings);
        }

        /** @return the ids of the failed documents in the order reported */
        public List<String> getFailedIds() {
            return Collections.unmodifiableList(failedIds);
        }

        /** Forgets all warnings and failures. */
        public void reset() {
            warnings.clear();
            failedIds.clear();
        }
    }

    /**
     * A warning about one document.
     */
    public static final class Warning {

        private final String documentId;
        private final ErrorCode errorCode;
        private final String message;

        Warning(String documentId, ErrorCode errorCode, String message) {
            this.documentId = documentId;
            this.errorCode = errorCode;
            this.message = message;
        }

        public String getDocumentId() {
            return documentId;
        }

        public ErrorCode getErrorCode() {
            return errorCode;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return documentId + ": [" + (errorCode == null ? null : errorCode.name()) + "] " + message;
        }
    }
}
