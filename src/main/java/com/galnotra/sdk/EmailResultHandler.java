/*
 * Turns an update for request 21 into a call to onSuccess or onFailure, which subclasses override;
 * result[0] picks the branch, and result[1..3] carry the code, the request's parameters and the
 * server's reply.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * The outcome of an e-mail code request (ForgetPassHandler, request 21).
 */
public class EmailResultHandler extends AsyncUpdater {

    @Override
    public void onUpdate(int type, Object[] result) {
        // Other request types, and null or short results, are dropped without any call.
        if (type != 21 || result == null || result.length < 4) {
            return;
        }
        if ((Boolean) result[0]) {
            onSuccess(type, (Integer) result[1], (Map<String, String>) result[2], (JSONObject) result[3]);
        } else {
            onFailure(type, (Integer) result[1], (Map<String, String>) result[2], (JSONObject) result[3]);
        }
    }

    public void onSuccess(int type, int stringRes, Map<String, String> request, JSONObject response) {
    }

    public void onFailure(int type, int errorRes, Map<String, String> request, JSONObject response) {
    }
}
