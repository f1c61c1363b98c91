package com.galnotra.sdk.logalihelper.base;

/**
 * The outcome of an upload of the SDK's log.
 */
public interface AliLogerInteriorCallBack {

    void onSuccess();

    void onFailure();
}
