package com.galnotra.sdk;

/**
 * Callbacks of the report components (AliReportDiagnoseManager's "reportDiagnose").
 */
public interface ReportCallbacks {

    /** How an upload went. */
    interface Result {
        void onSuccess();

        void onFailure();
    }
}
