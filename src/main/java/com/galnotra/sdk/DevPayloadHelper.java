/*
 * Packs the game's pass-through context, the current notify URL and the app uid into a JSON
 * string, and unpacks such a string into a PayContext, treating text that is not such JSON as a
 * bare context.
 */
package com.galnotra.sdk;

import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 给游戏开发者的透传参数帮助类
 */
public class DevPayloadHelper {

    /**
     * 生成透传参数
     */
    public static String buildPayload(String context) {
        // "context" is always written, empty when there is none, since parsePayload needs it; the
        // other fields only when present.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("context", context == null ? "" : context);
            // Manager id 0 is the account component, which supplies both notify_url and the
            // current user.
            AccountComponent am = (AccountComponent) SdkManager.getInstance().getManager(0);
            String notifyUrl = am.getValue("notify_url");
            if (!TextUtils.isEmpty(notifyUrl)) {
                jsonObject.put("notify_url", notifyUrl);
            }
            User user = am.getUser();
            if (user != null) {
                jsonObject.put("app_uid", user.getAppUid());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a JSONException occurs, so callers then get null.
        return null;
    }

    /**
     * 解析透传参数
     *
     * @return 解析后的结果
     */
    public static PayContext parsePayload(String payload) {
        // A null or empty payload gives null rather than an empty PayContext.
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        PayContext payContext = new PayContext();
        try {
            JSONObject jsonObject = new JSONObject(payload);
            // getString throws when "context" is missing, which buildPayload always writes.
            String context = jsonObject.getString("context");
            payContext.setContext(context);
            if (jsonObject.has("notify_url")) {
                String url = jsonObject.getString("notify_url");
                payContext.setNotifyUrl(url);
            }
            if (jsonObject.has("app_uid")) {
                // app_uid is written as a number; getString returns its text form, for example
                // 12345 becomes "12345".
                String uid = jsonObject.getString("app_uid");
                payContext.setAppUid(uid);
            }
        } catch (JSONException e) {
            // Any parse failure, including text that isn't JSON, falls back to the whole payload
            // as context, replacing a context already set.
            LLog.d("DevPayloadHelper", "json解析失败，也可能是老的订单参数，导致解析不出来，透传参数就是 payContext " + e.toString());
            payContext.setContext(payload);
        }
        return payContext;
    }
}
