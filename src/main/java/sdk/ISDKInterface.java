/*
 * Provides the base SDK bridge, a lazily created singleton loaded by reflection. Its methods are
 * defaults that do nothing, only log, or return fixed values, so the class sdk.SDKInterface, which
 * the cast requires to extend this one, supplies real behaviour by overriding them. By extending
 * Observer, each instance also owns the listener that turns login, pay and consume results into
 * native messages. The one method doing real work here, getDeviceInfo, collects screen-notch and
 * device data on a new thread and returns it only through JavaInterface.nativeMsgCallback.
 * getActivity and getApplication let subclasses reach the Activity and Application held by the
 * Platform singleton.
 */
package sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilithgame.hgame.JavaInterface;
import sh.lilithgame.hgame.NotchScreenHandler;
import sh.lilithgame.hgame.platform.Platform;
import sh.lilithgame.hgame.tools.HDeviceUtils;
import sh.lilithgame.hgame.tools.HgameInterface;

public class ISDKInterface extends Observer {

    /**
     * Holds the single shared instance and stays null until getInstance succeeds; being protected
     * and static, a subclass can also assign it directly.
     */
    protected static ISDKInterface sInstance;
    private static String TAG = "ISDKInterface";





    /**
     * Creates the instance on first use by loading sdk.SDKInterface by name and calling its public
     * no-argument constructor. A missing class, a throwing constructor or a failed cast is caught,
     * logged, and null is returned. Because sInstance then stays null, every later call repeats
     * the reflective attempt.
     */
    public static ISDKInterface getInstance() {
        if (sInstance == null) {
            try {
                sInstance = (ISDKInterface) Class.forName("sdk.SDKInterface").getConstructor().newInstance();
            } catch (Exception e) {
                Log.e(TAG, "[error] no sdk.SDKInterface found!");
                e.printStackTrace();
            }
        }
        return sInstance;
    }

    /**
     * Returns nothing directly: each call starts its own thread, which builds a JSON object and
     * delivers it as the getDeviceInfo message through JavaInterface.nativeMsgCallback, so callers
     * must wait for that callback.
     */
    public void getDeviceInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject ret =  new JSONObject();
                // These static fields are read once, when the thread runs, so values that Platform
                // or NotchScreenHandler set after these reads do not appear in this result.
                String packageName = Platform.mPackageName;
                String channelName = Platform.mChannelName;
                String regionName = Platform.mRegionDir;
                boolean isNotchScreen = NotchScreenHandler.isNotchScreen;
                boolean isNotchScreenShowing = NotchScreenHandler.isSystemNotchAreaShowing;
                boolean isNotchSettingOn = NotchScreenHandler.isNotchSettingsOn_HW;
                // notchSize must hold at least two entries. A shorter or null array throws here,
                // outside any try block, ending the thread before any callback is sent.
                int notchSizeWidth = NotchScreenHandler.notchSize[0];
                int notchSizeHeight = NotchScreenHandler.notchSize[1];
                String notchInfoStr = NotchScreenHandler.notchInfoStr;
                int androidBottomGestureBounds = NotchScreenHandler.androidBottomGestureBounds;

                // The width and height go to the Platform only when a notch exists and is
                // currently shown; for example, isNotchScreen false with showing true skips this,
                // while the JSON below still reports both flags.
                if (isNotchScreen && isNotchScreenShowing) {
                    Platform.getInstance().initLilithChatNotch(notchSizeWidth, notchSizeHeight);
                }

                // The message carries these exact key strings, mixing snake_case with the
                // camelCase isNotchSettingsOn_HW and androidBottomGestureBounds, so renaming a key
                // changes what the receiver gets. With Android's org.json, putting a null value
                // removes the key, so a null name or notch string leaves that key out instead of
                // sending null.
                try {
                    ret.put("package_name", packageName);
                    ret.put("channel_name", channelName);
                    ret.put("region_name", regionName);
                    ret.put("is_notch_screen", isNotchScreen);
                    ret.put("is_notch_screen_showing", isNotchScreenShowing);
                    ret.put("isNotchSettingsOn_HW", isNotchSettingOn);
                    ret.put("notch_size_width", notchSizeWidth);
                    ret.put("notch_size_height", notchSizeHeight);
                    ret.put("notch_info_str", notchInfoStr);
                    ret.put("androidBottomGestureBounds", androidBottomGestureBounds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // All six device values are fetched before any is stored. An exception from any
                // HDeviceUtils call therefore drops all six device keys, while the platform and
                // notch keys added above are still sent.
                try {
                    long totalMemoryNum = HDeviceUtils.getTotalMemorySize();
                    String androidId = HDeviceUtils.getAndroidId();
                    String cpuModel = HDeviceUtils.getCPUModel();
                    String deviceModel = HDeviceUtils.getDeviceModel();
                    String osVersion = HDeviceUtils.getOSVersion();
                    String channelId = HDeviceUtils.getChannelID();

                    try {
                        ret.put("android_id", androidId);
                        ret.put("total_memory_size", totalMemoryNum);
                        ret.put("cpu_model", cpuModel);
                        ret.put("device_model", deviceModel);
                        ret.put("os_version", osVersion);
                        ret.put("channel_id", channelId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // 处理异常
                    e.printStackTrace();
                }

                // Runs on the worker thread after both try blocks, even if either of them failed,
                // and sends the object's compact JSON text.
                JavaInterface.nativeMsgCallback("getDeviceInfo", ret.toString());
            }
        }).start();
    }



    /**
     * Does nothing in the base class; like the other empty methods below, it has an effect only
     * when a subclass overrides it.
     */
    public void lilithSDKInit() {

    }


    //------------ owner data --------------------------
    protected Activity getActivity() {
        // Both accessors ask the Platform singleton on every call, so they return whatever
        // Activity or Application it holds at that moment.
        return Platform.getInstance().getActivity();
    }

    protected Application getApplication() {
        return Platform.getInstance().getApplication();
    }



    //------interface----
    public void initApp(Application app) {
    }

    public void showPrivacy(Bundle data, Activity activity, HgameInterface hgameInterface) {

    }

    public void initSDKConfig(Bundle data, HgameInterface hgameInterface) {

    }

    public void login(Activity activity) {
    }



    public void pay(Activity activity, String goodsId, String extra) {
    }

    public void thirdPartyPay(Activity activity, JSONObject data){

    }

    public void callThirdPartyCharge(Activity activity){
    }

    public void showFaq (Activity hActivity, Bundle data ){

    }

    public void showConversation (Activity activity, Bundle bundle ){

    }

    public void showTerms (Activity activity ){

    }

    public void switchOrLink (Activity activity){

    }



    /**
     * The lifecycle hooks here only write a debug log; a subclass override replaces that log
     * unless it calls super.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "sdk onCreate");
    }

    public void attachBaseContext(Context context){

    }

    public void reportRevenue(String eventName, String eventType, String currency, double revenue, String... extraInfo) {

    }

    public void report(String eventName, String eventType, String... values) {

    }

    public void reportToLilithImmediate(String eventName, String... data) {

    }

    public void setConversationExtraInfo(Bundle data) {

    }

    public void onFrontCreate() {
    }

    public void onDestroy() {
        Log.d(TAG, "sdk onDestroy");
    }

    public void onResume() {
        Log.d(TAG, "sdk onResume");
    }

    public void onPause() {
        Log.d(TAG, "sdk onPause");
    }

    public void onApplicationTerminate() {
    }

    public void shareToWeibo(Bundle data){
        Log.d(TAG, "devuser 45555");
    }

    public void shareToFriend(Bundle data) {
    }

    public void shareToWechat(Bundle data) {
    }

    public void shareToQQ(Bundle data) {
    }

    public void genShareQRCode(Bundle data) {
    }

    public void setLilithSDKInfo(Bundle data) {
    }

    public boolean getSdkDebugSwitch() {
        return false;
    }

    public void onNewIntent(Intent aIntent) {
        Log.d(TAG, "sdk onNewIntent");
    }

    public void onRestart() {
        Log.d(TAG, "sdk onRestart");
    }

    public void onStop() {
        Log.d(TAG, "sdk onStop");
    }

    public void onStart() {
        Log.d(TAG, "sdk onStart");
    }

    public void onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "sdk onKeyUp");
    }

    public void querySku(String[] skuIds) {
    }

    public void onConsumeGoods(String[] skuIds,String[] purchaseTokens) {
    }

    public void queryChannelCash() {
    }

    public void bindLoginType(String loginType) {
    }

    /**
     * The three validity checks default to false, true and false, so without overrides only
     * switch-or-link is reported as available.
     */
    public boolean isExitValid() {
        return false;
    }

    public boolean isSwitchOrLinkValid() {
        return true;
    }

    public boolean isQuitLoginValid() {
        return false;
    }

    public void startIdCertification(){
    }

    public void reportMsgToAliCloud(String msg) {
    }

    /**
     * -1 is the score returned when no subclass supplies one.
     */
    public int getDeviceScore() {
        return -1;
    }

    public void reportOnCreate() {
    }

    public void setCustomerServiceDebug(boolean aEnableDebugging) {
    }

    public void setUpCustomerService(String gameExtraInfo) {
    }

    public void showCustomerServicePage(String gameExtraInfo) {
    }

    public String getAppId() {
        return "";
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "sdk onActivityResult");
    }

    /**
     * The name is singular; SDKHelper.onRequestPermissionsResult maps its plural name onto this
     * method.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "sdk onRequestPermissionResult");
    }

    public void privacyAgreeCallback(){
    }
    public void setLocale(String languageCode){

    }




}
