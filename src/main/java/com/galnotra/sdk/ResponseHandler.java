package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * The answer to a request whose results come as {ok, code, params, data}: onResponse when it
 * succeeded, onFailure with its error code otherwise. Results of another shape are not for it.
 */
public class ResponseHandler extends AsyncUpdater {

    @Override
    public void onUpdate(int type, Object[] result) {
        if (result == null || result.length < 3 || !(result[0] instanceof Boolean)
                || !(result[1] instanceof Integer) || !(result[2] == null || result[2] instanceof Map)) {
            return;
        }
        Map<String, String> params = (Map<String, String>) result[2];
        JSONObject data = result.length > 3 && result[3] instanceof JSONObject ? (JSONObject) result[3] : null;
        if ((Boolean) result[0]) {
            onResponse((Integer) result[1], params, data);
        } else {
            onFailure((Integer) result[1], params, data);
        }
    }

    public void onResponse(int errorCode, Map<String, String> params, JSONObject data) {
    }

    public void onFailure(int errorCode, Map<String, String> params, JSONObject data) {
    }
}
