package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LLog;

import org.json.JSONObject;

import java.util.Map;

/**
 * Module 18 of the runtime: writes what a pay is started with (its product, the game's context,
 * the pay type) to the SDK's log, as GooglePayReporter writes the pay's later steps.
 */
public class ExtInfoReporter {

    public static final String TAG = "ExtInfoReporter";

    public void reportExtInfo(String appId, Map<String, String> extInfo) {
        JSONObject info = new JSONObject(extInfo);
        try {
            info.put("app_id", appId);
        } catch (Exception e) {
            LLog.w(TAG, "reportExtInfo:", e);
        }
        LLog.re("pay_ext_info", info.toString());
    }
}
