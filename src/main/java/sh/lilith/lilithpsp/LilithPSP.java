package sh.lilith.lilithpsp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import sh.lilith.lilithpsp.jni.JniBridge;
import sh.lilith.lilithpsp.utils.Utils;

/**
 * Static entry point. login() and show() depend on init() having stored a context first.
 */
public class LilithPSP {
    static {
        // The red point is enabled only when the native library and its JNI setup both load. A
        // load failure is logged, not thrown.
        try {
            System.loadLibrary("lilithpsp");
            JniBridge.initJNI();
            RedPointManager.getInstance().enabled = true;
        }catch (UnsatisfiedLinkError e){
            Log.w("LilithForum","Failed to load lilithpsp.so "+e);
            RedPointManager.getInstance().enabled = false;
        }
    }

    public static void hide() {
        PspTracker.getInstance().track("PSP FQA hide");
        PspManager.getInstance().finishAllActivities();
    }

    /**
     * delayInit is stored as privacyAccepted. A receiver is registered on this app's own
     * ".lilithpsp.action", where type 1000 opens the main page in the sent locale.
     */
    public static void init(Context context,boolean delayInit) {

        PspConfig.get().farLight = Utils.getConfigValue(context.getApplicationContext(),"lilith_sdk_is_psp_far_light",false);
        PspTracker.getInstance().track("PSP FQA init ");
        PspConfig.get().privacyAccepted = delayInit;
        PspManager.getInstance().setContext(context);
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent myIntent) {
                final int type = myIntent.getIntExtra("type",-1);
                final String locale = myIntent.getStringExtra("local");
                if(type == 1000){
                    show(locale);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(context.getPackageName() + ".lilithpsp.action");
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * The config fields are set before loadConfig() so it sees this login. If init() has not run,
     * getAppContext() returns null.
     */
    public static void login(final String appId,final String appUid, final String appToken,
                             final long roleId,final String locale,final String pspAppId,final String clientIp,final String extInfo) {
        PspConfig.get().appId = appId;
        PspConfig.get().appUid = appUid;
        PspConfig.get().appToken = appToken;
        // The role id is stored as text, for example 42 becomes "42".
        PspConfig.get().roleId = String.valueOf(roleId);
        PspConfig.get().locale = locale;
        PspConfig.get().pspAppId = pspAppId;
        PspConfig.get().extInfo = extInfo;
        PspManager.getInstance().loadConfig();
        TempIdStore.saveUid(PspManager.getInstance().getAppContext(), appUid);

        try {
            // plat_name is read only from a non-empty extInfo. Bad JSON or a missing key is
            // caught, and platName keeps its previous value.
            if (TextUtils.isEmpty(extInfo) == false) {
                JSONObject ext = new JSONObject(extInfo);
                PspConfig.get().platName = ext.getString("plat_name");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // 保存版本号
        saveSharedPreference();

        // send broadcast
        sendBroadcast();
    }

    public static void setCallback(LLFPSPCallback pspCallback){
        PspManager.getInstance().setCallback(pspCallback);
    }

    public static void setDebug(int debug) {
        Log.i("test","JNI is "+debug);
        // Only the value 1 turns debug on; every other value turns it off.
        PspTracker.getInstance().setDebug(PspManager.getInstance().getContext(), debug == 1);
        PspConfig.get().debug = (debug == 1);
    }

    public static void setParkSDKDebug(boolean is_debug) {
        PspConfig.get().parkSdkDebug = is_debug;
    }

    public static void show() {
        PspManager.getInstance().showMainPage();
    }

    public static void showPageWithExtInfo(String extInfo) {
        PspConfig.get().extInfo = extInfo;
        PspManager.getInstance().showMainPage();
    }

    public static void startRedPointTimer() {
        PspManager.getInstance().startPolling();
    }

    /**
     * Stores PspVersion.VERSION_CODE under "version" in this app's ".lilithpsp" preferences.
     */
    public static void saveSharedPreference() {
        Context context = PspManager.getInstance().getAppContext();

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + ".lilithpsp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("version", PspVersion.VERSION_CODE);
        editor.apply();
    }

    public static void sendBroadcast() {
        Context context = PspManager.getInstance().getAppContext();

        String action = context.getPackageName() + ".lilithpsp.login";
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    public static void show(String locale){
        // A null or empty locale falls back to "en-US". The config is reloaded because it depends
        // on the locale.
        if(TextUtils.isEmpty(locale)){
            locale = "en-US";
        }
        PspConfig.get().locale = locale;
        PspManager.getInstance().loadConfig();
        PspManager.getInstance().showMainPage();
    }

}
