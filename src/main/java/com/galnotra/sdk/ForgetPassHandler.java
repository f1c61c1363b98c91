package com.galnotra.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the SDK server to send a code to an e-mail address (request 21); the outcome goes to
 * EmailResultHandler.
 */
public class ForgetPassHandler extends BaseHandler {

    public void requestEmailCode(String email, int type) {
        Map<String, String> params = new HashMap<>();
        SdkManager.getInstance().addCommonParams(params);
        params.put(SdkConstants.ApiConstants.emailKey, email);
        params.put(SdkConstants.ApiConstants.typeKey, String.valueOf(type));
        sendRequest(21, params);
    }

    @Override
    public void onResult(int code, Map<String, String> params, Bundle bundle, boolean success,
            int errorCode, JSONObject data) {
        notifyResult(code, success, success ? 0 : errorCode, params, data);
    }
}
