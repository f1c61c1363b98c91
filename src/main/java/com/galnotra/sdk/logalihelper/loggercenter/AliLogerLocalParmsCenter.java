/*
 * Holds the account uid and token in volatile fields, so log sends on any thread read the latest
 * values.
 */
package com.galnotra.sdk.logalihelper.loggercenter;

/**
 * The signed-in account that log lines are tagged with.
 */
public class AliLogerLocalParmsCenter {

    private static final AliLogerLocalParmsCenter INSTANCE = new AliLogerLocalParmsCenter();

    private volatile String appUid = "";
    private volatile String appToken = "";

    public static AliLogerLocalParmsCenter getInstance() {
        return INSTANCE;
    }

    public String getAppUid() {
        return appUid;
    }

    public void setAppUid(String appUid) {
        // Null is stored as an empty string, so the app_uid field of a log line is never null.
        this.appUid = appUid == null ? "" : appUid;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken == null ? "" : appToken;
    }
}
