/*
 * Wraps another response callback and passes each outcome to it unchanged. A failure is first
 * logged under ResponseCallback's tag with the port, path, status code and params, so a failed
 * request can be traced in the log.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

/**
 * Passes a request's outcome on unchanged, logging a failure with the port, path and params.
 */
public class ResponseCallbackProxy implements HttpsEngine.ResponseCallback {

    private final HttpsEngine.ResponseCallback callback;
    private final int port;
    private final String path;
    private final Map<String, String> params;

    public ResponseCallbackProxy(HttpsEngine.ResponseCallback callback, int port, String path, Map<String, String> params) {
        this.callback = callback;
        this.port = port;
        this.path = path;
        this.params = params;
    }

    @Override
    public void onSuccess(int code, String body, Bundle bundle) {
        // Only failures are logged; a success passes straight through with its status, body and
        // bundle.
        callback.onSuccess(code, body, bundle);
    }

    @Override
    public void onFailure(int code, Exception exc, Bundle bundle) {
        LLog.re(ResponseCallback.TAG, "request " + path + " (port " + port + ") failed with " + code + ", params " + params);
        callback.onFailure(code, exc, bundle);
    }
}
