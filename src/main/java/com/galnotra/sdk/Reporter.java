package com.galnotra.sdk;

/**
 * One reporter of the report hub (ReporterCenter). Only what the runtime's log routing calls is
 * here; each reporter overrides what it reports.
 */
public abstract class Reporter {

    /** level: 0 info, 1 error, 2 debug. */
    public void reportTraceLog(String eventName, String eventDetail, int level, String payload) {
    }
}
