package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * The outcome of a sign-in request made for a login (for instance the Twitter token requests).
 */
public interface LoginCallback {

    void onSuccess(Map<String, String> params, JSONObject data);

    void onFailure(Map<String, String> params, int code);
}
