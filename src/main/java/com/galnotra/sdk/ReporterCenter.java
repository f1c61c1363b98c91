/*
 * Keeps a registry from numeric method ids to reporter classes and forwards SDK events to the
 * reporters that the current configuration enables. The static block registers classes by name, so
 * an id whose class is not packaged stays unregistered. createComponent builds a reporter only for
 * a registered, enabled id, and dispatchers obtain reporters through the base class's
 * getComponent. Lifecycle, login and register events loop over every id from GGG to BAIDU.
 * Broadcast methods first translate a shared key into each method's own event name through
 * reportJson, which loadReportJson must fill beforehand.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK通用统计功能类
 */

public class ReporterCenter extends BaseComponentCenter<Reporter> {
    public static final String TAG = "ReporterCenter";

    // 声明支持的统计接口
    public interface Method {
        public static final int GGG = 1;
        public static final int MAT = 2;
        public static final int ADJUST = 3;

        public static final int FIREBASE = 13;

        public static final int FACEBOOK = 4;
        public static final int APPSFLYER = 5;
        public static final int PLAYPHONE =6;
        public static final int ADWORDS = 7;
        public static final int TALKINGDATA = 8;

        public static final int JIGUANG = 9;
        public static final int REYUN = 10;
        public static final int TOUTIAO = 11;
        public static final int GDT = 12;

        public static final int ALILOG = 14;

        public static final int ALICPS = 15;

        public static final int KUAISHOU = 16;
        //百度统计
        public static final int BAIDU = 17;
    }

    /**
     * Filled only through registerReporter. A second registration for the same id replaces the
     * earlier class.
     */
    public static final Map<Integer, Class<? extends Reporter>> REPORTER_CLASSES = new HashMap<Integer, Class<? extends Reporter>>();

    // 用于存储拉起app的uri，
    public Uri launchUri;
    /**
     * Text of the reportJson.txt asset, set by loadReportJson and null until then. Every broadcast
     * method returns without reporting while this is empty.
     */
    public String reportJson;

    static {
        // 在这里注册需要支持的统计反射接口
        registerReporterByName(Method.ALILOG, "com.galnotra.sdk.base.report.ali.AliTrackInteriorReporter");
        registerReporterByName(Method.ALICPS, "com.galnotra.sdk.base.report.ali.AliCpReporter");
        registerReporterByName(Method.MAT, "com.galnotra.sdk.base.report.mat.MATReporter");
        registerReporterByName(Method.ADJUST, "com.galnotra.sdk.base.report.adjust.AdjustReporter");
        registerReporterByName(Method.FIREBASE, "com.galnotra.sdk.base.report.firebase.FirebaseReporter");
        registerReporterByName(Method.FACEBOOK, "com.galnotra.sdk.base.report.facebook.FacebookReporter");
        registerReporterByName(Method.APPSFLYER, "com.galnotra.sdk.base.report.appsflyer.AppsFlyerReporter");
        registerReporterByName(Method.PLAYPHONE, "com.galnotra.sdk.base.report.playphone.PlayPhoneReporter");
        registerReporterByName(Method.ADWORDS, "com.galnotra.sdk.base.report.adwords.AdwordsReporter");
        registerReporterByName(Method.TALKINGDATA, "com.galnotra.sdk.base.report.talkingdata.TalkingDataReporter");
        registerReporterByName(Method.JIGUANG, "com.galnotra.sdk.domestic.reporter.GDTReporter");
        registerReporterByName(Method.REYUN, "com.galnotra.sdk.base.report.reyun.ReyunReporter");
        registerReporterByName(Method.TOUTIAO, "com.galnotra.sdk.base.report.toutiao.ToutiaoReporter");
        registerReporterByName(Method.GDT, "com.galnotra.sdk.base.report.gdt.GDTReport");
        registerReporterByName(Method.KUAISHOU, "com.galnotra.sdk.base.report.kuaishou.KuaishouReporter");
        registerReporterByName(Method.BAIDU, "com.galnotra.sdk.base.report.baidu.BaiduReporter");
    }

    /**
     * 获取统计对象实例
     *
     * @param reporterClass
     * @return
     */
    public static Reporter newReporterInstance(Class<? extends Reporter> reporterClass) {
        if (reporterClass == null) {
            return null;
        }

        Reporter reporter = null;
        try {
            // Needs an accessible no-argument constructor. Any failure is printed and null is
            // returned, so callers must handle a missing reporter.
            reporter = reporterClass.newInstance();
        } catch (Exception e) {
            // 默认没有统计实例
            e.printStackTrace();
        }
        return reporter;
    }

    /**
     * 注册统计接口
     *
     * @param reporterId
     * @param clz
     */
    public static void registerReporter(int reporterId, Class<? extends Reporter> clz) {
        // A null class is ignored rather than stored, so a registered id never maps to null.
        if (clz == null) {
            return;
        }
        REPORTER_CLASSES.put(reporterId, clz);
    }

    /**
     * 通过类名注册统计接口
     *
     * @param reporterId
     * @param name
     */
    @SuppressWarnings("unchecked")
    public static void registerReporterByName(int reporterId, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Class<?> clz;
        try {
            // Any exception, such as ClassNotFoundException when that reporter is not integrated,
            // leaves the id unregistered without logging.
            clz = Class.forName(name);
            registerReporter(reporterId, (Class<Reporter>) clz);
        } catch (Exception e) {
            // 未集成该统计时忽略
        }
    }

    /**
     * Null and the empty string both count as no text.
     */
    public static boolean hasText(String text) {
        return !TextUtils.isEmpty(text);
    }

    // 获取指定id的Reporter type为Reporter的子类
    public static final Class<? extends Reporter> getReporterClass(int id) {
        // Returns null for an id that was never registered or whose class failed to load.
        return REPORTER_CLASSES.get(id);
    }

    /**
     * Configuration comes from SdkManager in the SDK process and from LilithSDK otherwise. Without
     * an application or a config, the result is false.
     */
    public static boolean isReporterEnabled(int method) {
        // Starts false, so a missing application or config, or an id without a case below, yields
        // false.
        boolean isEnable = false;
        Application application = LilithSDK.getInstance().getApplication();

        ConfigParmsInfo configParmsInfo;
        // The config source depends on the process: the SDK process uses SdkManager's copy, any
        // other process uses LilithSDK's.
        if (LilithSDK.getInstance().isSDKProcess()) {
            configParmsInfo = SdkManager.getInstance().getConfigParmsInfo();
        } else {
            configParmsInfo = LilithSDK.getInstance().getConfigParmsInfo();
        }

        if(application != null && configParmsInfo!= null) {
            switch (method) {
                case Method.FACEBOOK:
                    // Besides an app id and its report flag, Facebook also needs API level 15
                    // (ICE_CREAM_SANDWICH_MR1) or higher.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                            && hasText(configParmsInfo.getFacebookAppId()) &&
                            configParmsInfo.isFacebookReport()) {
                        isEnable = true;
                    }
                    break;
                case Method.APPSFLYER:
                    if (hasText(configParmsInfo.getAppFlyerToken()) && configParmsInfo.isAppsFlyerReport()) {
                        isEnable = true;
                    }
                    break;
                case Method.PLAYPHONE:
                    if (hasText(configParmsInfo.getPaySsionSecretKey()) && configParmsInfo.isPlayPhoneReport()) {
                        isEnable = true;
                    }
                    break;
                case Method.ADWORDS:
                    if (hasText(configParmsInfo.getGoogleConversionId()) && configParmsInfo.isAdwordsReport()) {
                        isEnable = true;
                    }
                    break;
                case Method.ADJUST:
                    if (hasText(configParmsInfo.getAdjustAppToken()) && configParmsInfo.isAdjustReport()) {
                        isEnable = true;
                    }
                    break;
                case Method.GDT:
                    // GDT needs both app key and app id to be non-empty, plus its flag. For
                    // example, a key with an empty id gives false.
                    if (hasText(configParmsInfo.getGdtAppKey()) && hasText(configParmsInfo.getGdtAppId()) && configParmsInfo.isGDTReport()) {
                        isEnable = true;
                    }
                    break;
                case Method.TOUTIAO:
                    if (hasText(configParmsInfo.getToutiaoAppId()) && configParmsInfo.isTouTiaoReport()) {
                        isEnable = true;
                    }
                    break;
                case Method.KUAISHOU:
                    if (hasText(configParmsInfo.getKuaishouAppId()) && hasText(configParmsInfo.getKuaishouAppName())
                            && configParmsInfo.isKuaishouReport()) {
                        isEnable = true;
                    }
                    break;
                case Method.FIREBASE:
                    // Firebase depends only on its flag, with no credential check.
                    isEnable = configParmsInfo.isFireBaseReport();
                    break;
                case Method.ALILOG:
                case Method.ALICPS:
                    // The Ali trackers need no configuration of their own and are enabled whenever
                    // application and config exist.
                    isEnable = true;
                    break;
                case Method.BAIDU:
                    // Baidu reads its key from the app config through AppUtils instead of
                    // ConfigParmsInfo, and still needs the isBaiduReport flag.
                    if(!TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_baidu_app_secret_key", String.class, null))
                            && !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_baidu_app_secret_key", String.class, null))
                            && configParmsInfo.isBaiduReport()) {
                        isEnable = true;
                    }
                    break;
                default:
                    // GGG, MAT, TALKINGDATA, JIGUANG and REYUN have no case, so they count as
                    // disabled and createComponent returns null for them.
                    isEnable = false;
            }
        }else {
            LLog.e("test","=== configParmsInfo is null");
        }
        return isEnable;
    }

    @Override
    public Reporter createComponent(int method) {
        // Builds a new instance on every call. Returns null when the id is unregistered, its
        // reporter is not enabled (isReporterEnabled) or construction fails.
        Class<? extends Reporter> reporterClass = REPORTER_CLASSES.get(method);
        // For example, id 5 with a registered AppsFlyer class, a non-empty token and its flag set
        // yields a fresh instance; with the flag cleared it yields null.
        return reporterClass != null && isReporterEnabled(method) ? newReporterInstance(reporterClass) : null;
    }

    public void initReporters() {
        LLog.i("initReportCenter", "ReportCenter initReporters begin");

        Reporter reporter;
        // Visits every id 1 through 17 and skips ids that getComponent resolves to null. onCreate
        // runs before this center is set as the reporter's owner.
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            reporter = getComponent(method);
            if (reporter != null) {
                reporter.onCreate();
                reporter.setOwner(this);
            }
        }

        LLog.i("initReportCenter", "ReportCenter initReporters end");
    }

    public void loadReportJson() {
        Context context;
        // Reads through the SDK context in the SDK process and through the application in any
        // other process.
        if (LilithSDK.getInstance().isSDKProcess()) {
            LLog.e("LilithSDK", "initReporters is isSDKProcess ");
            context = SdkManager.getInstance().getContext();
        } else {
            LLog.e("LilithSDK", "initReporters is mainProcess ");
            context = LilithSDK.getInstance().getApplication();
        }

        try{
            // A read failure is logged and leaves reportJson at its previous value, which is null
            // on a first call. Broadcasts then report nothing.
            reportJson = AppUtils.readStringFromAssets(context, "reportJson.txt");
            LLog.d("LilithSDK", "=== reportJson text end");
        }catch (Exception e){
            LLog.e("LilithSDK", "=== e " + e.toString());
            e.printStackTrace();
        }
    }

    // gdt reporter
    public void initGdtReport() {
        try {
            // Like the other single-reporter initialisers, this catches any exception, so a
            // failing reporter does not propagate an error to the caller.
            Reporter reporter = getComponent(Method.GDT);
            if (reporter != null) {
                reporter.initGdt();
                LLog.d("gdtReport", "init gdtReport");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // adjust reporter
    public void initAdjustReport() {
        try {
            Reporter reporter = getComponent(Method.ADJUST);
            if (reporter != null) {
                reporter.initAdjust();
                LLog.d("adjustReport", "go adjustReport to init adjust");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // baidu reporter
    public void initBaiduReport(Context context) {
        try {
            Reporter reporter = getComponent(Method.BAIDU);
            if (reporter != null) {
                reporter.initBaidu(context);
                LLog.d(TAG, "baidu init");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dispatchRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Permission results go only to the Baidu reporter.
            Reporter reporter = getComponent(Method.BAIDU);
            if(reporter != null) {
                reporter.onRequestPermissionsResult(requestCode, permissions, grantResults);
                LLog.d(TAG, "reportRequestPermissionsResult");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // activity生命周期初始化
    public void dispatchCreate(Activity activity) {
        // The launch URI is stored before reporters run doOnCreate, so getLaunchUri already
        // returns it during that call. A null activity clears it.
        setLaunchUri(activity != null ? activity.getIntent().getData() : null);

        Reporter reporter;
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            reporter = getComponent(method);
            if (reporter != null) {
                reporter.doOnCreate(activity);
            }
        }
    }

    public void dispatchPreCreate(Bundle savedInstanceState) {
        Reporter reporter;
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            reporter = getComponent(method);
            if (reporter != null) {
                reporter.doOnPreCreate(savedInstanceState);
            }
        }
    }

    public void dispatchPostCreate(Bundle savedInstanceState) {
        Reporter reporter;
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            reporter = getComponent(method);
            if (reporter != null) {
                reporter.doOnPostCreate(savedInstanceState);
            }
        }
    }

    public void dispatchNewIntent(Activity activity, Intent intent) {
        // A new intent replaces the launch URI, clearing it when the intent is null or carries no
        // data.
        setLaunchUri(intent != null ? intent.getData() : null);

        Reporter reporter;
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            reporter = getComponent(method);
            if (reporter != null) {
                reporter.doOnNewIntent(activity, intent);
            }
        }
    }

    /**
     * Pause and resume pass only a Bundle. The InMainProcess variants below pass the Activity
     * instead.
     */
    public void dispatchPause(Bundle savedInstanceState) {
        Reporter reporter;
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            reporter = getComponent(method);
            if (reporter != null) {
                reporter.doOnPause(savedInstanceState);
            }
        }
    }

    public void dispatchResume(Bundle savedInstanceState) {
        Reporter reporter;
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            reporter = getComponent(method);
            if (reporter != null) {
                reporter.doOnResume(savedInstanceState);
            }
        }
    }

    public void dispatchContextInSdkProcess(Context context) {
        // Nothing is dispatched in the main process; this forwarding happens only in other
        // processes.
        if (LilithSDK.getInstance().isMainProcess()) {
            return;
        }

        Reporter reporter;
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            reporter = getComponent(method);
            if (reporter != null) {
                reporter.onContextInSdkProcess(context);
            }
        }
    }

    /**
     * Unlike dispatchContextInSdkProcess, this loop has no process check and runs wherever it is
     * called.
     */
    public void dispatchPauseInMainProcess(Activity activity) {
        Reporter reporter;
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            reporter = getComponent(method);
            if (reporter != null) {
                reporter.doOnPauseInMainProcess(activity);
            }
        }
    }

    public void dispatchResumeInMainProcess(Activity activity) {
        Reporter reporter;
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            reporter = getComponent(method);
            if (reporter != null) {
                reporter.doOnResumeInMainProcess(activity);
            }
        }
    }

    // 拉起app的uri
    public final Uri getLaunchUri() {
        return launchUri;
    }

    public final void setLaunchUri(Uri uri) {
        launchUri = uri;
        if (uri != null) {
            // Observers receive an array holding the value 14 and the URI string. Setting null
            // stores null without notifying anyone.
            LilithSDK.getInstance().notifySDKObservers(new Object[]{14, uri.toString()});
        }
    }

    /**
     * Unlike the loops, the single-method dispatchers address one id, so an unregistered or
     * disabled id does nothing.
     */
    public void dispatchInit(int method) {
        Reporter reporter = getComponent(method);
        if (reporter != null) {
            reporter.reportInit();
        }
    }

    /**
     * Login and register are sent to every resolved reporter without any name mapping through
     * reportJson.
     */
    public void dispatchLogin() {
        Reporter reporter;
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            reporter = getComponent(method);
            if (reporter != null) {
                reporter.reportLogin();
            }
        }
    }

    public void dispatchRegister(){
        Reporter reporter;
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            reporter = getComponent(method);
            LLog.d("reportCenter", "report->" + reporter);
            if (reporter != null) {
                LLog.d("reportCenter", "report->" + reporter.getClass().getSimpleName() + " go report register");
                reporter.reportRegister();
            }
        }
    }

    /**
     * Register and login events that carry a User go to the InMainProcess report methods of every
     * resolved reporter.
     */
    public void dispatchRegisterUser(User user) {
        Reporter reporter;
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            reporter = getComponent(method);
            if (reporter != null) {
                reporter.reportRegisterInMainProcess(user);
            }
        }
    }

    public void dispatchLoginUser(User user) {
        Reporter reporter;
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            reporter = getComponent(method);
            if (reporter != null) {
                reporter.reportLoginInMainProcess(user);
            }
        }
    }

    /**
     * Begin and end login events go to one chosen method only, with loginType, ids and firstLogin
     * passed through unchanged.
     */
    public void dispatchBeginLogin(int method, int loginType, String loginId) {
        Reporter reporter = getComponent(method);
        if (reporter != null) {
            reporter.reportBeginLogin(loginType, loginId);
        }
    }

    public void dispatchEndLogin(int method, int loginType, String loginId, String userId, boolean firstLogin) {
        Reporter reporter = getComponent(method);
        if (reporter != null) {
            reporter.reportEndLogin(loginType, loginId, userId, firstLogin);
        }
    }

    public void dispatchPayFailed(int method) {
        Reporter reporter = getComponent(method);
        if (reporter != null) {
            reporter.reportPayFailed();
        }
    }

    public void dispatchPaySuccess(int method) {
        Reporter reporter = getComponent(method);
        if (reporter != null) {
            reporter.reportPaySuccess();
        }
    }

    public void dispatchPrePay(int method) {
        Reporter reporter = getComponent(method);
        if (reporter != null) {
            reporter.reportPrePay();
        }
    }

    /**
     * fileSize is an int, so a size above Integer.MAX_VALUE cannot be passed.
     */
    public void dispatchDownload(int method,String fileName, int fileSize, String startTime, String endTime, boolean result) {
        Reporter reporter = getComponent(method);
        if (reporter != null) {
            reporter.reportDownload(fileName, fileSize, startTime, endTime, result);
        }
    }

    public void dispatchGetVersion(int method) {
        Reporter reporter = getComponent(method);
        if (reporter != null) {
            reporter.reportGetVersion();
        }
    }

    /**
     * Calls the two-argument report without extra data; dispatchCustomReport is the variant that
     * also passes extraData.
     */
    public void dispatchReport(int method, String eventName, String eventValue) {
        Reporter reporter = getComponent(method);
        if (reporter != null) {
            reporter.report(eventName, eventValue);
        }
    }

    public void dispatchTraceLog(String eventName, int logLevel, String logContent) {
        Reporter reporter = getComponent(Method.ALILOG);
        if (reporter != null) {
            // Trace logs go only to the ALILOG reporter, with an empty string as its second
            // argument.
            reporter.reportTraceLog(eventName, "", logLevel, logContent);
        }
    }

    public void broadcastReport(String nameKey, String eventName, String... extraData) {
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            // The Ali trackers are excluded from name-mapped broadcasts. ALILOG receives trace
            // logs through dispatchTraceLog instead.
            if (method == Method.ALILOG || method == Method.ALICPS) {
                continue;
            }

            // The check sits inside the loop but fires on the first id, GGG. An empty reportJson
            // therefore ends the whole broadcast, not just one method.
            if (TextUtils.isEmpty(reportJson)) {
                LLog.e("ReportCenter", "reportJson is null,cant report any");
                return;
            }

            // getRealName maps the shared nameKey to this method's own event name (first) and
            // value (second). A method with no name for it is skipped, and the loop goes on.
            Pair<String, String> realNamePair = AppUtils.getRealName(reportJson, nameKey, method);
            if (realNamePair == null || TextUtils.isEmpty(realNamePair.first)) {
                LLog.e("ReportCenter", "realToken or realName is null,cant report any " + method);
                continue;
            }
            // Each reporter receives its own mapped pair: the first element becomes eventName and
            // the second eventValue, with extraData passed along unchanged.
            dispatchCustomReport(method, realNamePair.first, realNamePair.second, extraData);
        }
    }

    public String getActivationValue() {
        // Reads the value side of Adjust's mapping for the "activation" key; null when the list is
        // not loaded or has no such entry.
        Pair<String, String> activation = TextUtils.isEmpty(reportJson) ? null
                : AppUtils.getRealName(reportJson, "activation", Method.ADJUST);
        return activation != null ? activation.second : null;
    }


    /**
     * Uses the same mapping and early exit as broadcastReport, but calls each reporter through
     * reportInMainProcess.
     */
    public void broadcastReportInMainProcess(String nameKey, String eventName, String... extraData) {
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            if (method == Method.ALILOG || method == Method.ALICPS) {
                continue;
            }

            if (TextUtils.isEmpty(reportJson)) {
                LLog.e("ReportCenter", "reportJson is null,cant report any");
                return;
            }

            Pair<String, String> realNamePair = AppUtils.getRealName(reportJson, nameKey, method);
            if (realNamePair == null || TextUtils.isEmpty(realNamePair.first)) {
                LLog.e("ReportCenter", "realToken or realName is null,cant report any" + method);
                continue;
            }
            dispatchReportInMainProcess(method, realNamePair.first, realNamePair.second, extraData);
        }
    }


    public void dispatchRevenueReportInMainProcess(int method, String eventName, String eventValue, String currency, double amount, String... extraData) {
        Reporter reporter = getComponent(method);
        if (reporter != null) {
            reporter.reportWithRevenueInMainProcess(eventName, eventValue, currency, amount, extraData);
        }
    }

    /**
     * Revenue variant for the main process: currency and amount go unchanged to every reporter
     * whose mapping has a name.
     */
    public void broadcastRevenueReportInMainProcess(String nameKey, String eventName, String currency, double amount, String... extraData) {
        LLog.d(TAG, "reportWithRevenueInMainProcess name = " + nameKey);
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            if (method == Method.ALILOG || method == Method.ALICPS) {
                continue;
            }

            if (TextUtils.isEmpty(reportJson)) {
                LLog.e("ReportCenter", "reportJson is null,cant report any");
                return;
            }

            Pair<String, String> realNamePair = AppUtils.getRealName(reportJson, nameKey, method);
            if (realNamePair == null || TextUtils.isEmpty(realNamePair.first)) {
                LLog.e("ReportCenter", "realToken or realName is null,cant report any " + method);
                continue;
            }
            dispatchRevenueReportInMainProcess(method, realNamePair.first, realNamePair.second, currency, amount, extraData);
        }
    }

    public void dispatchReportInMainProcess(int method, String eventName, String eventValue, String... extraData) {
        Reporter reporter = getComponent(method);
        if (reporter != null) {
            reporter.reportInMainProcess(eventName, eventValue, extraData);
        }
    }

    public void dispatchRevenueReport(int method, String eventName, String eventValue, String currency, double amount, String... extraData) {
        Reporter reporter = getComponent(method);
        if (reporter != null) {
            reporter.reportWithRevenue(eventName, eventValue, currency, amount, extraData);
        }
    }

    /**
     * Revenue variant of broadcastReport. An empty mapped name skips only that method, as in the
     * other broadcasts.
     */
    public void broadcastRevenueReport(String nameKey, String eventName, String currency, double amount, String... extraData) {
        for (int method = Method.GGG; method <= Method.BAIDU; method++) {
            if (method == Method.ALILOG || method == Method.ALICPS) {
                continue;
            }

            if (TextUtils.isEmpty(reportJson)) {
                LLog.e("ReportCenter", "reportJson is null,cant report any");
                return;
            }

            Pair<String, String> realNamePair = AppUtils.getRealName(reportJson, nameKey, method);
            if (realNamePair == null || TextUtils.isEmpty(realNamePair.first)) {
                LLog.e("ReportCenter", "realToken or realName is null,cant report any " + method);
                continue;
            }
            dispatchRevenueReport(method, realNamePair.first, realNamePair.second, currency, amount, extraData);
        }
    }

    /**
     * Target of broadcastReport. It calls the three-argument report, unlike dispatchReport, which
     * passes only name and value.
     */
    public void dispatchCustomReport(int method, String eventName, String eventValue, String... extraData) {
        Reporter reporter = getComponent(method);
        if (reporter != null) {
            reporter.report(eventName, eventValue, extraData);
        }
    }
}
