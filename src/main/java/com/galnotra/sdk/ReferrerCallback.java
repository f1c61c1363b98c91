package com.galnotra.sdk;

/**
 * Receives the install referrer (DeviceUtils.getInstallReferrer).
 */
public interface ReferrerCallback {

    void onReferrerReceived(String referrer);
}
