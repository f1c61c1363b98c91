// Stand-in for the AppsFlyer SDK's AppsFlyerLib (com.appsflyer, v6 API), served only as an AAR; the
// attribution service can't be had here. It keeps what is handed to it: the settings, and each
// logged event with its values (getLoggedEvents), and gives this install an id once started.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private final List<Map.Entry<String, Map<String, Object>>> mEvents = Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, Object>>>());
    boolean debugLog;
    boolean collectAndroidId;
    String androidId;
    boolean collectImei;
    String imei;
    Map<String, Object> additionalData = new HashMap<>();
    String devKey;
    private String mUid;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public void setImeiData(String imei) {
        this.imei = imei;
    }

    public void setAdditionalData(Map<String, Object> data) {
        additionalData = new HashMap<>(data);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        if (mUid == null) {
            mUid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        }
    }

    /** Empty until start. */
    public String getAppsFlyerUID(Context context) {
        return mUid == null ? "" : mUid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        mEvents.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, Object>>(eventName, new HashMap<>(eventValues)));
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        logEvent(context, eventName, eventValues);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /** Each logged event: its name and its values, in order. */
    public List<Map.Entry<String, Map<String, Object>>> getLoggedEvents() {
        return new ArrayList<>(mEvents);
    }
}
