/*
 * getInstance builds one platform, preferring the flavour's subclass, and the application calls
 * initApp on it to read the hgame_* settings. The game activity then calls initActivity, which
 * creates the message handler and records the launch data. Data from the first intent and from
 * each onNewIntent is merged into a static map that getIntentData and getNotificationJumpStr read.
 * sendMessage needs initActivity to have run first, since the handler is made there. The remaining
 * methods are hooks for the subclass to override.
 */
package sh.lilithgame.hgame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;

import java.util.HashMap;

import org.json.JSONObject;

import sdk.ICrashReporter;

import sh.lilithgame.hgame.tools.AutoR;
import sh.lilithgame.hgame.tools.HgameInterface;

/**
 * The game's platform: the app's settings, the game activity, the launch data and the queue of
 * messages from the game (MessageHandler). The flavour's subclass sh.lilithgame.hgame.platform.Platform
 * is found by name and hands the SDK calls on; the hooks here do nothing, and the lifecycle ones are
 * called first by the subclass.
 */
public class IPlatform {
    private static final String TAG = "IPlatform";
    /** The launch-intent key that carries where a tapped notification leads in the game. */
    public static final String NOTIFICATION_JUMP_KEY = "notification_jump_id";

    /**
     * Made lazily by getInstance and kept for the life of the process; it is never replaced once
     * set.
     */
    private static IPlatform sInstance;
    /**
     * Replaced as a whole and never changed in place: keepIntentData builds a copy and swaps it
     * in, and clearIntentBundle swaps in an empty map.
     */
    private static HashMap<String, String> sIntentData = new HashMap<>();
    /**
     * Empty until initApp reads hgame_env_id, and stays empty if that resource is missing.
     */
    private static String sEvnId = "";

    public static Bundle savedInstanceState;
    /** The app's settings, from the string resources named hgame_* (see initApp). */
    public static String mPlatformName = "";
    public static String mWebAppMode = "";
    public static String mVersionName = "";
    public static String mRegionDir = "";
    public static String mChannelName = "";
    public static String mFlavorChannel = "";
    public static String mFlavorSDKName = "";
    public static String mDebugSwitch = "";
    public static String mDebugPatch = "";
    public static String mObbMode = "";
    public static String mRevMode = "";
    public static String mPackageName = "";

    /**
     * Set by initActivity and null before that, a case that releadGame checks for.
     */
    protected Activity mActivity;
    protected Application mApplication;
    /**
     * Created once, by the first initActivity call, and kept for any later activity.
     */
    private MessageHandler mHandler;

    public static IPlatform getInstance() {
        if (sInstance == null) {
            // The flavour's subclass is loaded by reflection and needs a public no-argument
            // constructor; if loading fails, the base class with its empty hooks is used, so
            // callers always get an instance.
            try {
                sInstance = (IPlatform) Class.forName("sh.lilithgame.hgame.platform.Platform").getConstructor().newInstance();
            } catch (Exception e) {
                Log.e(TAG, "[error] no class:sh.lilithgame.hgame.platform.Platform found!");
                e.printStackTrace();
            }
        }
        if (sInstance == null) {
            sInstance = new IPlatform();
        }
        return sInstance;
    }

    /** The SDK environment the config request asks for. */
    public static String getEvnId() {
        return sEvnId;
    }

    /** The extras and deeplink query parameters the game was launched (or brought back) with. */
    public static HashMap<String, String> getIntentData() {
        return sIntentData;
    }

    /**
     * Later reads see an empty map, while a map returned earlier by getIntentData keeps its
     * entries.
     */
    public static void clearIntentBundle() {
        sIntentData = new HashMap<>();
    }

    /**
     * Must run before any setting is read: it records the Application that setting() reads from,
     * and AutoR is initialised before the first setting() call, which looks names up through it.
     */
    public void initApp(Application application) {
        mApplication = application;
        mPackageName = application.getPackageName();
        try {
            // A failed lookup leaves the version name as it was, which is empty on the first run.
            mVersionName = application.getPackageManager().getPackageInfo(mPackageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AutoR.init(application);
        mPlatformName = setting("hgame_platform_name");
        mWebAppMode = setting("hgame_web_app_mode");
        mRegionDir = setting("hgame_region_dir");
        mChannelName = setting("hgame_channel_name");
        mFlavorChannel = setting("hgame_flavor_channel");
        mFlavorSDKName = setting("hgame_flavor_sdk_name");
        mDebugSwitch = setting("hgame_debug_switch");
        mDebugPatch = setting("hgame_debug_patch");
        mObbMode = setting("hgame_obb_mode");
        mRevMode = setting("hgame_rev_mode");
        // The environment id goes to sEvnId rather than to an m-field and is read back through
        // getEvnId.
        sEvnId = setting("hgame_env_id");
    }

    /**
     * A missing resource gives "" instead of throwing, so each hgame_* setting is non-null after
     * initApp.
     */
    private String setting(String name) {
        int id = AutoR.getResId("string", name);
        return id == 0 ? "" : mApplication.getString(id);
    }

    /** Called on the main thread, first thing in the activity's onCreate. */
    public void initActivity(Activity activity) {
        mActivity = activity;
        // A later activity reuses this handler, together with any messages still queued on it.
        if (mHandler == null) {
            mHandler = new MessageHandler();
        }
        // The launching intent's data is merged over what earlier intents left; it does not
        // replace it.
        keepIntentData(activity.getIntent());
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Application getApplication() {
        return mApplication;
    }

    /** The game's root directory for its files. */
    public String getAbsolutePath(Activity activity) {
        // Uses the activity passed in, not the stored one.
        return activity.getFilesDir().getAbsolutePath();
    }

    public void sendMessage(int msgID) {
        sendMessage(msgID, null);
    }

    /** Queues the message for the main thread, with its Bundle in msg.obj. */
    public void sendMessage(int msgID, Bundle data) {
        // obtainMessage(what, obj) puts the Bundle in obj; the one-argument overload passes null,
        // so obj is null there.
        mHandler.sendMessage(mHandler.obtainMessage(msgID, data));
    }

    /**
     * Starts the game again in a new task and ends this process. The game's screen calls this from
     * each onDestroy too: a screen that closes for good or for a configuration change is not
     * reloaded.
     */
    public void releadGame() {
        final Activity activity = mActivity;
        // With no activity recorded yet, there is nothing to restart either.
        if (activity == null || activity.isFinishing() || activity.isChangingConfigurations()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, activity.getClass());
                // NEW_TASK together with CLEAR_TASK clears the current task before the new
                // instance starts, so no old screen is left under it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                // The process is killed right after startActivity on the UI thread, so the
                // restarted game comes up in a new process.
                Process.killProcess(Process.myPid());
            }
        });
    }

    public void exitGame() {
        final Activity activity = mActivity;
        // Only the recorded activity is finished; the process keeps running.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    public void setBuglyUid(String uid) {
        ICrashReporter.setUserId(uid);
    }

    public String getNotificationJumpStr() {
        // Empty, not null, when the launch data has no jump entry; otherwise it is the string form
        // of the extra or query parameter that carried it.
        String jump = sIntentData.get(NOTIFICATION_JUMP_KEY);
        return jump == null ? "" : jump;
    }

    /** The chat library here takes no notch size, so there is nothing to pass it on to. */
    public void initLilithChatNotch(int width, int height) {
        Log.d(TAG, "notch " + width + "x" + height);
    }

    public Bundle getUriQueryParams(Uri uri) {
        Bundle bundle = new Bundle();
        // A null Uri or an opaque one such as mailto: has no query to read, and
        // getQueryParameterNames throws on opaque Uris, so both give an empty Bundle.
        if (uri != null && uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                // For a repeated name only the first decoded value is kept: ?a=1&a=2 gives a =
                // "1".
                bundle.putString(name, uri.getQueryParameter(name));
            }
        }
        return bundle;
    }

    private void keepIntentData(Intent intent) {
        if (intent == null) {
            return;
        }
        // Works on a copy so that a caller holding the old map never sees it change partway
        // through the update.
        HashMap<String, String> data = new HashMap<>(sIntentData);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Each non-null extra is kept in its toString() form, so an int extra of 5 becomes
                // "5"; extras with null values are dropped.
                Object value = extras.get(key);
                if (value != null) {
                    data.put(key, value.toString());
                }
            }
        }
        Bundle query = getUriQueryParams(intent.getData());
        // Query parameters are applied after the extras, so when both use the same key the
        // deeplink value wins.
        for (String key : query.keySet()) {
            data.put(key, query.getString(key));
        }
        sIntentData = data;
    }

    //------------ hooks of the flavour --------------------------
    public void onFrontCreate() {
    }

    public void onCreate(Bundle bundle) {
    }

    public void reportOnCreate() {
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * The base class records the new intent's data here, so a subclass that overrides this should
     * call it too.
     */
    public void onNewIntent(Intent intent) {
        keepIntentData(intent);
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onKeyUp(int keyCode, KeyEvent event) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onApplicationTerminate() {
    }

    public void login() {
    }

    public void showPrivacy(Bundle bundle, Activity activity, HgameInterface hgameInterface) {
    }

    public void initSDKConfig(Bundle savedInstanceState, HgameInterface hgameInterface) {
    }

    public void lilithSDKInit() {
    }

    public void privacyAgreeCallback() {
    }

    public void pay(String productId, String cpData) {
    }

    public void thirdPartyPay(JSONObject data) {
    }

    public void callThirdPartyCharge() {
    }

    public void querySku(String[] skuIds) {
    }

    public void onConsumeGoods(String[] skuIds, String[] purchaseTokens) {
    }

    public void queryChannelCash() {
    }

    public void showFaq(Bundle param) {
    }

    public void showConversation(Bundle param) {
    }

    public void showTerms() {
    }

    public void switchOrLink() {
    }

    public void getDeviceInfo() {
    }

    public void reportRevenue(String eventName, String eventType, String currency, double revenue, String... args) {
    }

    public void report(String eventName, String eventType, String... args) {
    }

    public void reportToLilithImmediate(String eventName, String... args) {
    }

    public void setConversationExtraInfo(Bundle param) {
    }

    public void shareToFriend(Bundle param) {
    }

    public void shareToWechat(Bundle param) {
    }

    public void shareToQQ(Bundle param) {
    }

    public void shareToWeibo(Bundle param) {
    }

    public void genShareQRCode(Bundle param) {
    }

    public void setLilithSDKInfo(Bundle param) {
    }

    /**
     * The base platform reports SDK debug as off.
     */
    public boolean getSdkDebugSwitch() {
        return false;
    }

    public void bindLoginType(String loginType) {
    }

    public void startIdCertification() {
    }

    public void reportMsgToAliCloud(String msg) {
    }

    /**
     * -1 means no score is known; only a flavour's platform can give one.
     */
    public int getDeviceScore() {
        return -1;
    }

    public void setCustomerServiceDebug(boolean debug) {
    }

    public void setUpCustomerService(String pspAppId) {
    }

    public void showCustomerServicePage(String exInfo) {
    }

    /**
     * Empty when no flavour supplies an app id.
     */
    public String getAppId() {
        return "";
    }

    public void setLocale(String locale) {
    }
}
