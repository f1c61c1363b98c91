package com.galnotra.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.content.FileProvider;

import com.facebook.share.widget.ShareDialog;
import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.receiver.NetworkInfoReceiver;
import com.galnotra.sdk.base.receiver.OutSideBroadCaseReceiver;
import com.galnotra.sdk.base.receiver.SDKBroadCastReceiver;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sh.lilith.lilithpsp.LilithPSP;

/**
 * The SDK's entry in the game's process. The game picks its flavour once
 * (getInstance(LilithUILess.class)); getInstance() then gives that same instance to the SDK's own
 * classes. The SDK's results come back as broadcasts (SDKBroadCastReceiver, registered by init)
 * and go on to the observers the game adds; the game's activity, which the flows start from, is
 * the one its lifecycle reports name.
 */
public class LilithSDK implements SdkEventListener {

    public static final String TAG = "LilithSDK";

    /** What the pay manager being absent fails a pay or a product query with. */
    public static final int ERROR_NO_PAY_MANAGER = 10036106;

    /** The request the terms screen answers the game's activity with (startProtocolViewV2Ok). */
    public static final int REQUEST_PROTOCOL = 1003;

    private static volatile LilithSDK instance;

    private volatile ConfigParmsInfo configParmsInfo;
    private final List<SDKObserver> observers = new CopyOnWriteArrayList<>();
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private volatile WeakReference<Activity> activityReference;
    private volatile ParkInitCallback parkInitCallback;
    private volatile ProtocolCallback protocolCallback;
    private volatile boolean captchaState;
    private volatile Locale locale;
    private volatile Bundle initConfig;
    private volatile CustomerServiceInterface.CustomerServiceListener customerServiceListener;

    /** The terms the player was asked to accept before the game goes on. */
    public interface ProtocolCallback {
        void agree();

        void disAgree();
    }

    /** Held here: the version checker keeps its listener weakly. */
    private final VersionChecker.VersionCheckListener configListener = new VersionChecker.VersionCheckListener() {
        @Override
        public void onSuccess(VersionChecker.CheckResult result) {
            sendConfigResult(true);
        }

        @Override
        public void onError(int code, String message) {
            // A check already running answers this when it ends.
            if (code != -1 || !"STATE_PROCESSING".equals(message)) {
                sendConfigResult(false);
            }
        }
    };

    public static LilithSDK getInstance() {
        LilithSDK sdk = instance;
        return sdk != null ? sdk : getInstance(LilithSDK.class);
    }

    /** The instance of the given flavour; one of another class is replaced by it. */
    public static synchronized <T extends LilithSDK> T getInstance(Class<T> flavour) {
        if (!flavour.isInstance(instance)) {
            try {
                instance = flavour.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(flavour + " can't be made", e);
            }
        }
        return flavour.cast(instance);
    }

    // ---- start and settings ----

    /**
     * Starts the SDK's runtime and registers the receivers of its results, of requests from
     * outside it (the forum), of network changes and of the customer service's unread replies.
     */
    public void init(Application application) {
        SdkManager.getInstance().init(application);
        applyLocale();
        initJniBridge();
        unregisterReceivers(application);
        register(application, new SDKBroadCastReceiver(this), SdkConstants.SdkPaths.getSdkDataDir(application));
        register(application, new OutSideBroadCaseReceiver(), SdkConstants.SdkPaths.getOutsideDataDir(application));
        NetworkInfoReceiver network = new NetworkInfoReceiver(this);
        network.refreshNetworkInfo();
        register(application, network, ConnectivityManager.CONNECTIVITY_ACTION);
        register(application, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CustomerServiceInterface.CustomerServiceListener listener = customerServiceListener;
                if (listener != null) {
                    listener.onReceiveNotification(intent.getIntExtra("unack_num", 0) > 0 ? 1 : 2);
                }
            }
        }, application.getPackageName() + ".lilithpsp.redpoint");
    }

    private void register(Context context, BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        synchronized (receivers) {
            receivers.add(receiver);
        }
    }

    private void unregisterReceivers(Context context) {
        synchronized (receivers) {
            for (BroadcastReceiver receiver : receivers) {
                try {
                    context.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    LLog.w(TAG, "receiver already gone", e);
                }
            }
            receivers.clear();
        }
    }

    /** Stops hearing the SDK's broadcasts; init starts again. */
    public void unInit() {
        Context context = SdkManager.getInstance().getContext();
        if (context != null) {
            unregisterReceivers(context);
        }
    }

    /** Each flavour sets its bridge to the game's native code. */
    public void initJniBridge() {
    }

    /**
     * Asks the SDK server for the app's settings of the given environment (the version request);
     * the answer comes back as broadcast 10000001, which calls the callback's initSuccess, or
     * initFail when the server could not be asked or refused.
     */
    public void initSDKConfig(String envId, ParkInitCallback callback) {
        setParkInitCallback(callback);
        SdkManager.getInstance().setEnvId(envId);
        VersionChecker checker = (VersionChecker) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_VERSION_CHECKER);
        if (checker == null) {
            sendConfigResult(false);
        } else {
            if (checker.state == VersionChecker.STATE_FAILED) {
                // The game's retry after a refused check asks the server again instead of hearing
                // the stored failure: back to idle, listening for the reply once more.
                checker.onCreate();
            }
            checker.addListener(configListener);
        }
    }

    private void sendConfigResult(boolean success) {
        Context context = SdkManager.getInstance().getContext();
        Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(context));
        intent.putExtra("type", 10000001);
        intent.putExtra("success", success);
        intent.putExtra(SdkConstants.SdkPaths.parkWayInfoKey, SdkManager.getInstance().getConfig());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** The language of the SDK's texts and of what it tells its server ("lang"). */
    public void setLocale(Locale locale) {
        this.locale = locale;
        applyLocale();
    }

    public Locale getLocale() {
        Locale current = locale;
        return current != null ? current : Locale.getDefault();
    }

    private void applyLocale() {
        Context context = SdkManager.getInstance().getContext();
        Locale current = locale;
        if (context == null || current == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(current);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Settings for the SDK's own screens (e.g. "PlayPhoneGravity"). */
    public void setInitConfig(Bundle initConfig) {
        this.initConfig = initConfig;
    }

    /** The orientation (ActivityInfo.SCREEN_ORIENTATION_*) the SDK's screens take; -1 when unset. */
    public void setOrientation(int orientation) {
        BaseActivity.setScreenOrientation(orientation);
    }

    public boolean isDebugMode() {
        return FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG);
    }

    // ---- process, context and settings ----

    public Application getApplication() {
        Context context = SdkManager.getInstance().getContext();
        return context instanceof Application ? (Application) context : null;
    }

    /** The main process is the one named after the package. */
    public boolean isMainProcess() {
        Context context = SdkManager.getInstance().getContext();
        if (context == null) {
            return true;
        }
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : AppUtils.getRunningProcessName(context);
        return name == null || name.equals(context.getPackageName());
    }

    public boolean isSDKProcess() {
        return !isMainProcess();
    }

    /** The settings the SDK process sent over, else the runtime's own. */
    public ConfigParmsInfo getConfigParmsInfo() {
        ConfigParmsInfo info = configParmsInfo;
        return info != null ? info : SdkManager.getInstance().getConfigParmsInfo();
    }

    public void setConfigParmsInfo(ConfigParmsInfo configParmsInfo) {
        this.configParmsInfo = configParmsInfo;
    }

    public String getAppId() {
        ConfigParmsInfo info = getConfigParmsInfo();
        return info == null ? null : info.getAppId();
    }

    public boolean isForeign() {
        ConfigParmsInfo info = getConfigParmsInfo();
        return info != null && info.isForeign();
    }

    /**
     * The game process's own components, which SDKBroadCastReceiver asks to show the SDK's dialogs
     * (command "showDialog"): id 2 is the UI-less dialog handler.
     */
    private final BaseComponentCenter<Component> mainManagerCenter = new BaseComponentCenter<Component>() {
        @Override
        public Component createComponent(int id) {
            return id == 2 ? new UiLessDialogHandler() : null;
        }
    };

    public BaseComponentCenter<Component> getMainManagerCenter() {
        return mainManagerCenter;
    }

    public User queryCurrentUser() {
        Component account = SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        return account instanceof AccountComponent ? ((AccountComponent) account).getUser() : null;
    }

    public UserInfo queryCurrentUserInfo() {
        User user = queryCurrentUser();
        return user == null ? null : user.userInfo;
    }

    /** Finishes the game's activities and ends its process. */
    public void quitMainProcess() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }

    /** Ends, after the delay, the app's processes other than the game's own. */
    public void killSDKProcess(int delayMillis) {
        Context context = SdkManager.getInstance().getContext();
        ActivityManager manager = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (final ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid != Process.myPid() && process.processName.startsWith(context.getPackageName())) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Process.killProcess(process.pid);
                    }
                }, delayMillis);
            }
        }
    }

    // ---- the game's activity ----

    public WeakReference<Activity> getActivityReference() {
        return activityReference;
    }

    /** The game has no splash activity of its own: its first activity is the game's. */
    public WeakReference<Activity> getActivityReferenceSplash() {
        return activityReference;
    }

    public Activity getActivity() {
        WeakReference<Activity> reference = activityReference;
        return reference == null ? null : reference.get();
    }

    private void setActivity(Activity activity) {
        if (activity != null && activity != getActivity()) {
            activityReference = new WeakReference<>(activity);
        }
    }

    // ---- callbacks and observers ----

    public ParkInitCallback getParkInitCallback() {
        return parkInitCallback;
    }

    public void setParkInitCallback(ParkInitCallback parkInitCallback) {
        this.parkInitCallback = parkInitCallback;
    }

    public ProtocolCallback getProtocolCallback() {
        return protocolCallback;
    }

    public void setProtocolCallback(ProtocolCallback protocolCallback) {
        this.protocolCallback = protocolCallback;
    }

    /** Whether a captcha is being shown (broadcast 36). */
    public boolean getCaptchaState() {
        return captchaState;
    }

    public void setCaptchaState(boolean captchaState) {
        this.captchaState = captchaState;
    }

    public void addSDKObserver(SDKObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeSDKObserver(SDKObserver observer) {
        observers.remove(observer);
    }

    /** Gives each observer the event {type, values...}. */
    public void notifySDKObservers(Object[] event) {
        for (SDKObserver observer : observers) {
            observer.update(this, event);
        }
    }

    /**
     * The SDK's results, as SDKBroadCastReceiver and NetworkInfoReceiver read them. A link (4) or
     * switch (6) also answers the forum's request to bind the account (reply 1001).
     */
    @Override
    public void onEvent(Object[] event) {
        notifySDKObservers(event);
        int type = (Integer) event[0];
        if (type == 4) {
            replyOutside(1001, (Boolean) event[1], null);
        } else if (type == 6) {
            replyOutside(1001, !(event[1] instanceof Boolean), null);
        }
    }

    /**
     * Answers a request from outside the SDK (OutSideBroadCaseReceiver): 1001 to the account bind,
     * 1003 to the phone check, which on success also carries the token and the account's uid.
     */
    public void replyOutside(int type, boolean success, String token) {
        Context context = SdkManager.getInstance().getContext();
        Intent intent = new Intent(SdkConstants.SdkPaths.getOutsideDataDir(context));
        intent.putExtra("type", type);
        intent.putExtra("success", success);
        User user = queryCurrentUser();
        if (success && token != null) {
            intent.putExtra("token", token);
            intent.putExtra("uid", user == null ? 0 : user.getAppUid());
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    // ---- account flows: each flavour opens its screens ----

    public void startLogin(Activity activity) {
    }

    public void startLogin(Activity activity, int loginInterface) {
    }

    public void startCodeTest(Activity activity, String message) {
    }

    public void startSwitchAccount(Activity activity) {
    }

    public void startSwitchAccount(Activity activity, LoginType type) {
    }

    public void startBindAccount(Activity activity) {
    }

    public void bindLogin(Activity activity, LoginType type) {
    }

    public void startBindEmail(Activity activity, String email, String code) {
    }

    public void startSendEmailCode(Activity activity, String email) {
    }

    public void startBindEmailUseSDK(Activity activity) {
    }

    public void startPhoneVerify(Activity activity) {
    }

    /**
     * Shows the terms with a single OK button, for the game's activity: its OK comes back to that
     * activity's onActivityResult as RESULT_OK for REQUEST_PROTOCOL.
     */
    public void startProtocolViewV2Ok(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ProtocolV2Activity.class);
        intent.putExtra("protocol_style", 1);
        activity.startActivityForResult(intent, REQUEST_PROTOCOL);
    }

    /** The network diagnosis the forum asks for (request 1010) is not part of this build. */
    public void startNetworkDiagnoseWithPage(Activity activity, String configData) {
        LLog.w(TAG, "no network diagnosis in this build");
    }

    public void startNetworkDiagnoseWithConfig(Activity activity, String configData, String language) {
        LLog.w(TAG, "no network diagnosis in this build");
    }

    // ---- pay: handed on to GooglePayStrategy and GooglePayManager ----

    /**
     * Pays for a product with Google Play (GooglePayStrategy): the game's extra string goes with
     * it as its context. The outcome comes to the observers as event 5 {success, price, item id,
     * pay type, code}.
     */
    public void startPay(Activity activity, String productCode, String productCodeType) {
        setActivity(activity);
        pay(activity, productCode, productCodeType, BasePayStrategy.ITEM_TYPE_INAPP);
    }

    /** As startPay, for a subscription (the strategy's item type 2). */
    public void startPaySubscription(Activity activity, String productCode, String productCodeType) {
        setActivity(activity);
        pay(activity, productCode, productCodeType, BasePayStrategy.ITEM_TYPE_SUBS);
    }

    private void pay(Activity activity, String productCode, String context, int itemType) {
        BasePayStrategy.PayCallback callback = new BasePayStrategy.PayCallback() {
            @Override
            public void onPaySuccess(int resultCode, Map<String, String> info, BasePayStrategy strategy) {
                reportPaySuccess();
                notifySDKObservers(new Object[]{5, true, 0, info.get("pay_item_id"), PayType.TYPE_GOOGLE, resultCode});
            }

            @Override
            public void onPayFailure(int resultCode, Map<String, String> info, BasePayStrategy strategy) {
                reportPayFailed();
                notifySDKObservers(new Object[]{5, false, 0, info.get("pay_item_id"), PayType.TYPE_GOOGLE, resultCode});
            }
        };
        Map<String, String> initInfo = new HashMap<>();
        initInfo.put("pay_item_id", productCode);
        initInfo.put("context", context);
        BasePayStrategy strategy = BasePayStrategy.createStrategy(activity, PayType.TYPE_GOOGLE, GooglePayStrategy.class, callback);
        if (strategy == null) {
            callback.onPayFailure(ERROR_NO_PAY_MANAGER, initInfo, null);
            return;
        }
        strategy.setItemType(itemType);
        strategy.setInitInfo(initInfo).pay();
    }

    /** The products' details from the pay manager (component 1), as a list of SkuItem under "skus". */
    public void querySkuItemDetails(String[] skus, SDKRemoteCallback callback) {
        querySkus(skus, "inapp", callback);
    }

    public void querySkuItemDetailsSub(String[] skus, SDKRemoteCallback callback) {
        querySkus(skus, "subs", callback);
    }

    private void querySkus(final String[] skus, final String itemType, final SDKRemoteCallback callback) {
        final SdkManager.ThreadHandlers threads = SdkManager.getInstance().getThreadHandlers();
        threads.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                Component pay = SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_GOOGLE_PAY);
                final Object items = pay == null ? null : pay.invoke("queryItems", skus, itemType);
                threads.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (items instanceof ArrayList) {
                            Bundle result = new Bundle();
                            result.putSerializable("skus", (ArrayList<?>) items);
                            callback.onCallback(true, 0, result);
                        } else {
                            callback.onCallback(false, ERROR_NO_PAY_MANAGER, null);
                        }
                    }
                });
            }
        });
    }

    /** Consumes bought goods through the pay manager; what was consumed comes back as event 19 or 20. */
    public void consumeGoods(final String[] skus, final String[] purchaseTokens) {
        SdkManager.getInstance().getThreadHandlers().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                Component pay = SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_GOOGLE_PAY);
                if (pay != null) {
                    pay.invoke("consumePurchased", skus, purchaseTokens);
                }
            }
        });
    }

    // ---- reports: the report hub (ReporterCenter) hands each on to its enabled reporters ----

    /** The report hub, which the runtime makes at init. */
    public ReporterCenter getReportCenter() {
        return SdkManager.getInstance().getReporterCenter();
    }

    /** Reads the report list (reportJson.txt) and starts the hub's enabled reporters. */
    public void initReportCenter() {
        ReporterCenter center = getReportCenter();
        center.loadReportJson();
        center.initReporters();
    }

    /** The game's event, to each reporter that the report list names it for. */
    public void report(String eventName, String eventType, String... keyValues) {
        getReportCenter().broadcastReportInMainProcess(eventName, eventType, keyValues);
    }

    /** As report, with the revenue and its currency. */
    public void reportWithRevenue(String eventName, String eventType, String currency, double revenue, String... keyValues) {
        getReportCenter().broadcastRevenueReportInMainProcess(eventName, eventType, currency, revenue, keyValues);
    }

    /** The game's event straight to the SDK's log (its values as event_value1, ...). */
    public void reportToLilithImmediate(String eventName, String... keyValues) {
        getReportCenter().dispatchReportInMainProcess(ReporterCenter.Method.ALICPS, eventName, "", keyValues);
    }

    public void reportRegister(User user) {
        getReportCenter().dispatchRegisterUser(user);
    }

    public void reportLogin(User user) {
        getReportCenter().dispatchLoginUser(user);
    }

    /** To the SDK's log (reporter 14), as are the pay and download reports below. */
    public void reportEndLogin(int loginType, String loginId, String errorCode, boolean firstLogin) {
        getReportCenter().dispatchEndLogin(ReporterCenter.Method.ALILOG, loginType, loginId, errorCode, firstLogin);
    }

    public void reportPaySuccess() {
        getReportCenter().dispatchPaySuccess(ReporterCenter.Method.ALILOG);
    }

    public void reportPayFailed() {
        getReportCenter().dispatchPayFailed(ReporterCenter.Method.ALILOG);
    }

    public void reportDownload(String fileName, int fileSize, String startTime, String endTime, boolean result) {
        getReportCenter().dispatchDownload(ReporterCenter.Method.ALILOG, fileName, fileSize, startTime, endTime, result);
    }

    /** To the SDK's own log (reporter 14 of the report hub). level: 0 info, 1 error, 2 debug. */
    public void reportTraceLog(String eventName, int level, String info) {
        getReportCenter().dispatchTraceLog(eventName, level, info);
    }

    public void reportTraceLog(String eventName, String info) {
        reportTraceLog(eventName, 0, info);
    }

    /**
     * The role the game plays now: kept in the account component, where the reporters read it,
     * and handed to each of the hub's reporters.
     */
    public void reportRoleInfo(Activity activity, int eventType, RoleInfo roleInfo) {
        setActivity(activity);
        Component account = SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        if (account instanceof AccountComponent) {
            ((AccountComponent) account).setRoleInfo(roleInfo);
        }
        ReporterCenter center = getReportCenter();
        for (int method = ReporterCenter.Method.GGG; method <= ReporterCenter.Method.BAIDU; method++) {
            Reporter reporter = center.getComponent(method);
            if (reporter != null) {
                reporter.reportWithRoleInfo(roleInfo);
            }
        }
    }

    /**
     * The game's activity lifecycle: each names the activity the SDK's flows start from and goes
     * on to the hub's reporters (create also hands on the link the game was opened with).
     */
    public void reportOnCreate(Activity activity) {
        setActivity(activity);
        getReportCenter().dispatchCreate(activity);
    }

    public void reportStart(Activity activity) {
        setActivity(activity);
    }

    public void reportResume(Activity activity) {
        setActivity(activity);
        getReportCenter().dispatchResumeInMainProcess(activity);
    }

    public void reportPause(Activity activity) {
        setActivity(activity);
        getReportCenter().dispatchPauseInMainProcess(activity);
    }

    public void reportStop(Activity activity) {
        setActivity(activity);
    }

    public void reportOnNewIntent(Activity activity, Intent intent) {
        setActivity(activity);
        getReportCenter().dispatchNewIntent(activity, intent);
    }

    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        setActivity(activity);
    }

    /**
     * Shares through Facebook's share dialog: the image file goes to the Facebook app as a content
     * Uri of the app's file provider, which that app reads it through.
     */
    public void facebookSharePhoto(Activity activity, String imagePath) {
        new ShareDialog(activity).sharePhoto(FileProvider.getUriForFile(activity, activity.getPackageName() + ".facebook_file_provider", new File(imagePath)));
    }

    public void facebookShareLink(Activity activity, String linkUrl, String previewUrl, String title, String description) {
        new ShareDialog(activity).shareLink(linkUrl, previewUrl, title, description);
    }

    // ---- customer service: the player-support screen ----

    /**
     * Signs the current player in to the customer service (with the role last reported and the
     * game's extra info) and polls for unread replies, which the listener hears of.
     */
    public void setUpCustomerService(String gameExtraInfo, CustomerServiceInterface.CustomerServiceListener listener) {
        customerServiceListener = listener;
        User user = queryCurrentUser();
        Component account = SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        RoleInfo role = account instanceof AccountComponent ? ((AccountComponent) account).getRoleInfo() : null;
        long roleId = 0;
        if (role != null && role.getRoleId() != null && TextUtils.isDigitsOnly(role.getRoleId()) && !role.getRoleId().isEmpty()) {
            roleId = Long.parseLong(role.getRoleId());
        }
        UserInfo info = queryCurrentUserInfo();
        LilithPSP.login(getAppId(), user == null ? "" : String.valueOf(user.getAppUid()),
                user == null ? "" : user.getAppToken(), roleId, getLocale().toLanguageTag(),
                AppUtils.getConfigValue(SdkManager.getInstance().getContext(), "lilith_sdk_psp_app_id", ""),
                info == null ? "" : info.getIp(), gameExtraInfo);
        LilithPSP.startRedPointTimer();
    }

    public void showCustomerServicePage(String gameExtraInfo) {
        LilithPSP.showPageWithExtInfo(gameExtraInfo);
    }

    public void setCustomerServiceDebug(boolean debug) {
        LilithPSP.setDebug(debug ? 1 : 0);
    }
}
