/*
 * Base for service reports that answers warning, non-fatal and fatal error queries by delegating
 * to an optional ErrorReport, held in a protected field that subclasses set.
 */
package com.bradato.security.api.objreport;

import java.util.List;

/**
 * Base class for all the reports returned by the service; wraps an error report.
 */
public abstract class ObjectReport {

    protected ErrorReport errorReport = null;

    public ErrorReport getErrorReport() {
        return errorReport;
    }

    /**
     * Returns false when no error report was set.
     */
    public boolean hasWarnings() {
        return errorReport != null && errorReport.hasWarnings();
    }
    
    /**
     * Returns null rather than an empty list when no error report exists, so callers should test
     * hasWarnings first. The other get* methods behave the same way.
     */
    public List<ErrorReport.Error> getWarnings() {
        return errorReport == null ? null : errorReport.getWarnings();
    }
    
    public boolean hasNonFatalErrors() {
        return errorReport != null && errorReport.hasNonFatalErrors();
    }
    
    public List<ErrorReport.Error> getNonFatalErrors() {
        return errorReport == null ? null : errorReport.getNonFatalErrors();
    }
    
    public boolean hasFatalErrors() {
        return errorReport != null && errorReport.hasFatalErrors();
    }
    
    public List<ErrorReport.Error> getFatalErrors() {
        return errorReport == null ? null : errorReport.getFatalErrors();
    }
}
