package com.bradato.security.api.objreport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Element;

/**
 * The errors a service reported along with its result: warnings, non-fatal errors and fatal errors,
 * read from an element such as
 * {@code <errors><warning>..</warning><error>..</error><fatal>..</fatal></errors>}.
 */
public final class ErrorReport {

    private final List<Error> warnings = new ArrayList<Error>();
    private final List<Error> nonFatalErrors = new ArrayList<Error>();
    private final List<Error> fatalErrors = new ArrayList<Error>();

    /**
     * One reported problem.
     */
    public static final class Error {
        private final String message;

        public Error(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Reads the warning, error and fatal children of an errors element; other children are ignored.
     */
    @SuppressWarnings("unchecked")
    public static ErrorReport fromXml(Element errorsElement) {
        ErrorReport report = new ErrorReport();
        for (Element child : (List<Element>) errorsElement.elements()) {
            Error error = new Error(child.getTextTrim());
            if ("warning".equals(child.getName())) {
                report.warnings.add(error);
            } else if ("error".equals(child.getName())) {
                report.nonFatalErrors.add(error);
            } else if ("fatal".equals(child.getName())) {
                report.fatalErrors.add(error);
            }
        }
        return report;
    }

    public boolean hasWarnings() {
        return !warnings.isEmpty();
    }

    public List<Error> getWarnings() {
        return Collections.unmodifiableList(warnings);
    }

    public boolean hasNonFatalErrors() {
        return !nonFatalErrors.isEmpty();
    }

    public List<Error> getNonFatalErrors() {
        return Collections.unmodifiableList(nonFatalErrors);
    }

    public boolean hasFatalErrors() {
        return !fatalErrors.isEmpty();
    }

    public List<Error> getFatalErrors() {
        return Collections.unmodifiableList(fatalErrors);
    }
}
