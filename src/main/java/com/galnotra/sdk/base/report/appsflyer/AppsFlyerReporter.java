/*
 * Sends analytics events and revenue to AppsFlyer and reports the AppsFlyer id to the internal
 * logger. init returns early without a context or a dev key. Otherwise it starts gathering extra
 * attribution data into the shared additionalData map: the install referrer, a Firebase instance
 * id polled from preferences, the MAC address and values from getDapInfo. It then configures
 * device ids, and after a 2-second delay on the main thread it attaches that map and initialises
 * and starts the AppsFlyer SDK. The AppsFlyer id is then read and passed to reportExtraId, with
 * one retry 5 seconds later if it is still empty. report and reportWithRevenue turn parameter maps
 * into AppsFlyer event values.
 */
package com.galnotra.sdk.base.report.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.galnotra.sdk.AccountComponent;
import com.galnotra.sdk.FeatureSwitch;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.ReferrerCallback;
import com.galnotra.sdk.Reporter;
import com.galnotra.sdk.SdkInfoType;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 采用AppsFlyer实现的上报
 */
public class AppsFlyerReporter extends Reporter {
    public static final String TAG = "AppsFlyerReporter";

    @Override
    public void prepare() {

    }

    @Override
    public void init() {
        // A null context means nothing is set up: no extra data and no AppsFlyer init.
        Context context = SdkManager.getInstance().getContext();
        if (context == null) {
            LLog.d(TAG, "application is null");
            return;
        }
        try {
            final String devKey = SdkManager.getInstance().getConfig().getAppFlyerToken();
            // Only whether the key is set is logged, never its value.
            LLog.e(TAG, "==== AppsFlyerReporter  devkey " + (TextUtils.isEmpty(devKey) ? "empty" : "set"));
            if (TextUtils.isEmpty(devKey)) {
                LLog.e(TAG, "==== AppsFlyerReporter  devkey  is null ===");
                return;
            }
            // 1. firebase
            refreshFirebaseAndDeviceInfo();

            // 2. 设置 device id、IMEI
            AppsFlyerLib.getInstance().setDebugLog(FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG));
            // Android id and IMEI collection are turned on, and the values from DeviceUtils are
            // supplied directly.
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId(SdkManager.getInstance().getContext()));
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getDeviceId(context));

            // Only logs the conversion and attribution results; nothing is stored.
            AppsFlyerConversionListener conversionDataListener =
                    new AppsFlyerConversionListener() {
                        @Override
                        public void onConversionDataSuccess(Map<String, Object> conversionData) {
                            for (String attrName : conversionData.keySet())
                                LLog.d(TAG, "onConversionDataSuccess attribute: " + attrName + " = " +
                                        conversionData.get(attrName));
                        }

                        @Override
                        public void onConversionDataFail(String errorMessage) {
                            LLog.e(TAG, "error getting conversion data: " + errorMessage);
                        }

                        @Override
                        public void onAppOpenAttribution(Map<String, String> conversionData) {
                            for (String attrName : conversionData.keySet()) {
                                LLog.d(TAG, "onAppOpenAttribution attribute: " + attrName + " = " +
                                        conversionData.get(attrName));
                            }
                        }

                        @Override
                        public void onAttributionFailure(String errorMessage) {
                            LLog.e(TAG, "error onAttributionFailure : " + errorMessage);
                        }
                    };

            // 3. 添加额外参数并初始化
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppsFlyerLib.getInstance().setAdditionalData(additionalData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // init registers the dev key and the listener before start is called on the
                    // same context.
                    AppsFlyerLib.getInstance().init(devKey, conversionDataListener, context);
                    LLog.d(TAG, "init end");
                    AppsFlyerLib.getInstance().start(context);

                    String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                    // An empty id right after start triggers one delayed retry, and a non-empty id
                    // is reported at once.
                    if (TextUtils.isEmpty(appsFlyerId)) {
                        retryGetAppsFlyerId(context);
                    } else {
                        LLog.d(TAG, "af adid " + appsFlyerId);
                        AliLogTrackInteriorManager.getInstance().reportExtraId(
                                context, appsFlyerId);
                    }
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one more attempt 5000 ms later on the main thread. If the id is still empty it only
     * logs, with no further retries.
     */
    private void retryGetAppsFlyerId(final Context context) {
        LLog.d(TAG, "retryGetAppsFlyerID: ");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String appsFlyerID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                if (!TextUtils.isEmpty(appsFlyerID)) {
                    LLog.d(TAG, "retry get af adid " + appsFlyerID);
                    AliLogTrackInteriorManager.getInstance().reportExtraId(
                            context, appsFlyerID);
                } else {
                    LLog.re(TAG, "appsflyer_id null");
                }
            }
        }, 5000);
    }


    /**
     * Fills additionalData. The referrer comes synchronously from the cache or later from the
     * service, and the Firebase id comes from a timer thread. The MAC address and dap values are
     * added before this method returns. An exception skips the remaining steps and is printed.
     */
    private void refreshFirebaseAndDeviceInfo() {
        try {
            getInstallReferrer(SdkManager.getInstance().getContext(), new ReferrerCallback() {
                @Override
                public void onReferrerReceived(String referrer) {
                    // The null check matters because ConcurrentHashMap rejects null values.
                    if (referrer != null) {
                        LLog.d(TAG, "af getInstallReferrer " + referrer);
                        additionalData.put("dap_install_referrer", referrer);
                    }
                }
            });

            // Polls every second, starting after one second. A tick with no id reads "firebase_id"
            // from the "lilith_fireBase_Token" preferences, and the next tick that finds it
            // non-empty stores it as app_instance_id and cancels. With the id already saved, it is
            // read at about 1 s and stored at about 2 s. The timer also cancels once more than 10
            // s have passed since the task was created, so an id that never appears stops the
            // polling.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public long startTime = System.currentTimeMillis();

                @Override
                public void run() {
                    if (TextUtils.isEmpty(firebaseId)) {
                        SharedPreferences sharedPreferences = SdkManager.getInstance().getContext().getSharedPreferences("lilith_fireBase_Token", Context.MODE_PRIVATE);
                        firebaseId = sharedPreferences.getString("firebase_id", "");
                    } else {
                        LLog.d(TAG, "timerTask firebase_id ==" + firebaseId);
                        //firebase
                        additionalData.put("app_instance_id", firebaseId);
                        timer.cancel();
                    }

                    if (System.currentTimeMillis() - startTime > 10 * 1000) {
                        timer.cancel();
                    }
                }
            }, 1000, 1000);

            //mac
            additionalData.put("mac_address", DeviceUtils.getMacAddress(SdkManager.getInstance().getContext()));
            // The three keys are copied only when getDapInfo returns a map.
            Map dapInfo = AppUtils.getDapInfo(SdkManager.getInstance().getContext());
            if (dapInfo != null) {
                additionalData.put("aos_channel", dapInfo.get("aos_channel"));
                additionalData.put("aos_adid", dapInfo.get("aos_adid"));
                additionalData.put("game_id", dapInfo.get("game_id"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty referrer cached in "<package>.device_info" is returned synchronously. Otherwise
     * the Play Install Referrer service is queried and the callback runs later, or never if the
     * service fails. A successful result goes to the callback first, then is cached with a
     * blocking commit. The connection is closed once its setup has finished.
     */
    public void getInstallReferrer(final Context context, final ReferrerCallback callback) {
        if (context == null || callback == null) {
            LLog.d(TAG, "getInstallReferrer context or callback is null");
            return;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getPackageName() + ".device_info", Context.MODE_PRIVATE);
        // A stored but empty referrer counts as absent, so the service is queried again.
        if (sharedPreferences.contains("install_referrer")) {
            String referrer = sharedPreferences.getString("install_referrer", null);
            if (!TextUtils.isEmpty(referrer)) {
                LLog.d(TAG, "af getInstallReferrer sp contains install referrer");
                callback.onReferrerReceived(referrer);
                return;
            }
        }
        try {
            final InstallReferrerClient installReferrerClient = InstallReferrerClient.newBuilder(context).build();
            installReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Only OK reads a referrer. Unsupported, unavailable and other codes just log,
                    // and the callback is not called.
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            LLog.d(TAG, "getInstallReferrer OK");
                            ReferrerDetails response;
                            try {
                                response = installReferrerClient.getInstallReferrer();
                                if (response != null) {
                                    final String referrerUrl = response.getInstallReferrer();

                                    callback.onReferrerReceived(referrerUrl);
                                    sharedPreferences.edit().putString("install_referrer", referrerUrl).commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            LLog.d(TAG, "getInstallReferrer not support or unavailable");
                            break;
                        default:
                            LLog.d(TAG, "getInstallReferrer default");
                    }
                    installReferrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    LLog.d(TAG, "getInstallReferrer onInstallReferrerServiceDisconnected");
                }
            });
        } catch (Exception e) {
            LLog.d(TAG, "getInstallReferrer exception");
            e.printStackTrace();
        }
    }

    /**
     * Written from the referrer callback, the Firebase timer thread and
     * refreshFirebaseAndDeviceInfo, and attached to AppsFlyer in the delayed init. The concurrent
     * map lets these writers run on different threads.
     */
    public final ConcurrentHashMap<String, Object> additionalData = new ConcurrentHashMap<>();
    /**
     * Set by the Firebase polling timer from shared preferences; null until then.
     */
    public String firebaseId;


    @Override
    public void report(String event, String eventAction, Map<String, String> params) {
        LLog.d(TAG, "report name " + event);
        if (TextUtils.isEmpty(event)) {
            return;
        }

        // Names of 45 characters or more are dropped, so 44 is the longest length accepted.
        if (event.length() >= 45) {
            LLog.e(TAG, "event name is over long");
            return;
        }
        try {
            final Map<String, Object> eventValue = new HashMap<>();
            // Entries with an empty key or value are skipped, so {"a":"1","b":""} sends only a=1.
            // The result is logged later through the listener, and exceptions thrown while
            // building or sending are printed.
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        eventValue.put(key, params.get(key));
                    }
                }
            }

            AppsFlyerLib.getInstance().logEvent(SdkManager.getInstance().getContext(), event, eventValue,
                    new AppsFlyerRequestListener() {
                        @Override
                        public void onSuccess() {
                            LLog.d(TAG, "Event report successful");
                        }

                        @Override
                        public void onError(int errorCode, String errorDescription) {
                            LLog.e(TAG, "Event failed to be sent:\n" +
                                    "Error code: " + errorCode + "\n"
                                    + "Error description: " + errorDescription);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportWithRevenue(String eventName, String eventValue, String currency, double amount, Map<String, String> params) {
        try {
            // Currency and revenue are put after the params, so they replace any param with the
            // same key. The linked map keeps params in the caller's iteration order, with these
            // two last.
            final Map<String, Object> eventValues = new LinkedHashMap<>();

            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    String paramValue = params.get(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(paramValue)) {
                        eventValues.put(key, params.get(key));
                    }
                }
            }
            eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
            eventValues.put(AFInAppEventParameterName.REVENUE, amount);

            LLog.d(TAG, "report currency = " + currency + ", revenue = " + amount);
            // "Purchase", in any case, maps to the AppsFlyer standard purchase event. Any other
            // name is used as the event name itself.
            if ("Purchase".equalsIgnoreCase(eventName)) {
                // "purchase" and "PURCHASE" also take this branch, while "Purchase_vip" does not.
                AppsFlyerLib.getInstance().logEvent(SdkManager.getInstance().getContext(), AFInAppEventType.PURCHASE, eventValues);
            } else {
                AppsFlyerLib.getInstance().logEvent(SdkManager.getInstance().getContext(), eventName, eventValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportRegister() {
        // super runs first. There is no try here, so a missing account component throws to the
        // caller. A null user sends nothing beyond the super call.
        super.reportRegister();
        User user = ((AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER)).getUser();
        if (user != null) {
            // Sends the app uid as decimal text under the name "activation", so uid 42 gives "42".
            // It goes through the inherited overload that takes a single string value.
            report("activation", null, String.valueOf(user.getAppUid()));
        }
    }

}
