/*
 * Listens for request 319 and passes its result on: data on success, or params and error code on
 * failure. Results of any other type, null results, or arrays shorter than four are ignored.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * The answer to a query request (RequestSender, request 319), as {ok, params, code, data}.
 */
public abstract class ResponseCallback2 extends AsyncUpdater {

    @Override
    public void onUpdate(int type, Object[] result) {
        if (type != 319 || result == null || result.length < 4) {
            return;
        }
        // The array is {ok, params, code, data}, so index 3 holds data and indices 1 and 2 hold
        // params and code.
        if ((Boolean) result[0]) {
            onSuccess((JSONObject) result[3]);
        } else {
            onFailure((Map<String, String>) result[1], (Integer) result[2]);
        }
    }

    public abstract void onSuccess(JSONObject data);

    public abstract void onFailure(Map<String, String> params, int code);
}
