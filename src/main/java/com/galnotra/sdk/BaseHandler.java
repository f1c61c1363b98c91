package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends requests to the SDK server by request code (the path comes from
 * SdkConstants.ApiConstants.pathByCode) and hands each reply to its hooks: onCallback with the
 * whole reply, then onResult, then onResponse. Results go on to the runtime's listeners as
 * {code, values...} (notifyResult).
 */
public abstract class BaseHandler {

    /** The reply of one request; it goes back to the handler that made it. */
    public class ResponseListener {
        public final int code;
        public final Map<String, String> params;

        public ResponseListener(int code, Map<String, String> params) {
            this.code = code;
            this.params = params;
        }

        public void onResponse(boolean success, int errorCode, JSONObject data, JSONObject full, Bundle bundle) {
            onCallback(code, params, bundle, success, errorCode, data, full);
        }
    }

    public void sendRequest(int code, Map<String, String> params) {
        sendRequest(code, params, null);
    }

    /** An unknown code fails at once with 10021002; the request itself runs on the request thread. */
    public void sendRequest(final int code, final Map<String, String> params, final Bundle bundle) {
        final String path = SdkConstants.ApiConstants.pathByCode.get(code);
        if (TextUtils.isEmpty(path)) {
            onCallback(code, params, bundle, false, 10021002, null, null);
            return;
        }
        final SdkManager manager = SdkManager.getInstance();
        manager.getRequestQueue().enqueue(params, new Runnable() {
            @Override
            public void run() {
                ResponseCallback callback = new ResponseCallback(new ResponseListener(code, params),
                        SdkConstants.ApiConstants.getDevPort(), path, params);
                manager.getHttpsEngine().postAsyncToHost(path, params, bundle, callback);
            }
        });
    }

    public void onCallback(int code, Map<String, String> params, Bundle bundle, boolean success,
            int errorCode, JSONObject data, JSONObject full) {
        onResult(code, params, bundle, success, errorCode, data);
    }

    public void onResult(int code, Map<String, String> params, Bundle bundle, boolean success,
            int errorCode, JSONObject data) {
        onResponse(code, params, bundle, success, errorCode, data);
    }

    public void onResponse(int code, Map<String, String> params, Bundle bundle, boolean success,
            int errorCode, JSONObject data) {
    }

    public void notifyResult(int code, Object... values) {
        Object[] event = new Object[values.length + 1];
        event[0] = code;
        System.arraycopy(values, 0, event, 1, values.length);
        SdkManager.getInstance().onEvent(event);
    }

    public void sendResult(int code, Object... values) {
        notifyResult(code, values);
    }

    public void notifyOutcome(int code, Object... values) {
        notifyResult(code, values);
    }
}
