/*
 * Collects purchase diagnostics and sends them to the remote log through LLog.re. reportPurchase
 * hands the work to the SDK thread pool. There it reads the app id and the current user, builds a
 * flat map of four string fields and serializes it with toJson.
 */
package com.galnotra.sdk;

import android.util.Log;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GooglePayReporter {

    public static GooglePayReporter instance;

    public static GooglePayReporter getInstance() {
        if (instance == null) {
            synchronized (GooglePayReporter.class) {
                if (instance == null) {
                    instance = new GooglePayReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 将Map转为Json
     */
    public static String toJson(HashMap<String, String> params) {
        // Builds the object text by hand: each entry becomes "key":value, with the value escaped
        // by JSONObject.quote and the key written as is. Example: {a=1} gives {"a":"1", then the
        // last comma is cut and } is added, giving {"a":"1"}. An empty map gives {}. Entry order
        // follows HashMap iteration.
        StringBuilder data = new StringBuilder("{");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                data.append("\"").append(entry.getKey()).append("\":");
                // A null value becomes the quoted text "null" through String.valueOf.
                data.append(JSONObject.quote(String.valueOf(entry.getValue()))).append(",");
            }
            int end = data.lastIndexOf(",");
            if (end >= 0) {
                data = new StringBuilder(data.substring(0, end));
            }
            data.append("}");
        }
        return data.toString();
    }

    /**
     * 支付过程诊断
     */
    public void reportPurchase(String eventName, String purchaseInfo, String msg) {
        try {
            // The user lookup and logging run on the executor, not on the caller's thread. If
            // submitting the task throws, the exception is only logged and nothing is reported.
            SdkManager.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> dataMap = new HashMap<>();
                    //上报账号信息
                    String appId = SdkManager.getInstance().getConfig().getAppId();
                    final User user = ((AccountComponent) SdkManager.getInstance().getManager(ManagerCenter.COMPONENT_USER)).getUser();
                    String openId = "";
                    if (user != null) {
                        // openId joins uid and app id with a dash, for example uid 123 and app id
                        // 9 give "123-9". With no logged-in user it stays empty.
                        openId = user.getAppUid() + "-" + appId;
                    }
                    dataMap.put("eventName", eventName);
                    dataMap.put("openId", openId);
                    dataMap.put("purchasesInfo", purchaseInfo);
                    dataMap.put("infoMsg", msg);
                    LLog.re(eventName, toJson(dataMap));
                }
            });
        } catch (Exception e) {
            Log.e("GooglePayStrategy", e.toString());
        }
    }
}
