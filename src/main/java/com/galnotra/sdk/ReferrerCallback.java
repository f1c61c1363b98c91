package com.galnotra.sdk;

/**
 * Receives the install referrer (DeviceUtils.getInstallReferrer, AppsFlyerReporter.getInstallReferrer).
 */
public interface ReferrerCallback {

    void onReferrerReceived(String referrer);
}
