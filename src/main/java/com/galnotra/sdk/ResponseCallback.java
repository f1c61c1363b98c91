package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the SDK server's reply, {"code": 0, "msg": "...", "data": {...}}, and hands it on: code 0
 * is success; any other code is the server's error code. A failed exchange gives the HTTP status,
 * or -1 and -2 as HttpsEngine reports them; a reply that is not such JSON gives 10021003.
 */
public class ResponseCallback implements HttpsEngine.ResponseCallback {

    public static final String TAG = "ResponseCallback";

    private final BaseHandler.ResponseListener listener;
    private final int port;
    private final String path;
    private final Map<String, String> params;

    public ResponseCallback(BaseHandler.ResponseListener listener, int port, String path, Map<String, String> params) {
        this.listener = listener;
        this.port = port;
        this.path = path;
        this.params = params;
    }

    @Override
    public void onSuccess(int code, String body, Bundle bundle) {
        JSONObject full;
        try {
            full = new JSONObject(body);
        } catch (Exception e) {
            LLog.re(TAG, "bad reply from " + path + ": " + body);
            listener.onResponse(false, 10021003, null, null, bundle);
            return;
        }
        int serverCode = full.optInt("code", -1);
        listener.onResponse(serverCode == 0, serverCode, full.optJSONObject("data"), full, bundle);
    }

    @Override
    public void onFailure(int code, Exception exc, Bundle bundle) {
        LLog.re(TAG, "request " + path + " (port " + port + ") failed with " + code + ", params " + params);
        listener.onResponse(false, code, null, null, bundle);
    }
}
