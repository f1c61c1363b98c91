package com.galnotra.sdk.common.callback;

/**
 * The outcome of LilithSDK.initSDKConfig.
 */
public interface ParkInitCallback {

    void initSuccess();

    void initFail();
}
