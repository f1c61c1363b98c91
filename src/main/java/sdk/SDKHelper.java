/*
 * Gives the rest of the app one static entry point per SDK feature. Almost every method looks up
 * the bridge through SDKInterface.getInstance() on each call and forwards its arguments unchanged,
 * so behaviour is whatever that instance implements. Results of calls such as login, pay or
 * getDeviceInfo do not come back through these methods but through the native message callbacks. A
 * few methods differ: onConsumeGoods drops calls that carry a null array,
 * onRequestPermissionsResult forwards to a differently spelled method, shareToWeibo logs before
 * forwarding, and setExtraData and getExtraData keep a Bundle in a static field without touching
 * the instance.
 */
package sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import org.json.JSONObject;

import sh.lilithgame.hgame.tools.HgameInterface;

public class SDKHelper {
    private static String TAG = "SDKHelper";
    /**
     * Kept as given until replaced, and null until setExtraData is first called. The SDK instance
     * reads it through getExtraData.
     */
    protected static Bundle mExtraData;

    /**
     * Whichever forwarding call comes first triggers the reflective creation of the instance;
     * later calls reuse it.
     */
    public static void initApp(Application app) {
        SDKInterface.getInstance().initApp(app);
    }

    public static void showPrivacy(Bundle data, Activity activity, HgameInterface hgameInterface) {
        SDKInterface.getInstance().showPrivacy(data, activity, hgameInterface);
    }

    public static void initSDKConfig(Bundle data, HgameInterface hgameInterface) {
        SDKInterface.getInstance().initSDKConfig(data, hgameInterface);
    }

    public static void lilithSDKInit() {
        SDKInterface.getInstance().lilithSDKInit();
    }





    /**
     * Returns at once with no result; in this code, login outcomes are turned into login messages
     * by the listener in Observer.
     */
    public static void login(Activity activity) {
        SDKInterface.getInstance().login(activity);
    }

    public static void privacyAgreeCallback(){
        SDKInterface.getInstance().privacyAgreeCallback();
    }


    /**
     * The value passed as productId arrives in the instance's pay as its goodsId argument.
     */
    public static void pay(final Activity activity, final String productId, final String extra) {
        SDKInterface.getInstance().pay(activity, productId, extra);
    }

    public static void thirdPartyPay(final Activity activity,final JSONObject parameters) {
        SDKInterface.getInstance().thirdPartyPay(activity, parameters);
    }


    public static void callThirdPartyCharge(final Activity activity) {
        SDKInterface.getInstance().callThirdPartyCharge(activity);
    }



    /**
     * Returns before the data exists, because the base method gathers it on a new thread and
     * delivers it by callback.
     */
    public static void getDeviceInfo() {
        SDKInterface.getInstance().getDeviceInfo();
    }

    public static void showFaq(final Activity hActivity, final Bundle hBundle) {
        SDKInterface.getInstance().showFaq(hActivity, hBundle);
    }

    public static void showConversation(final Activity hActivity, final Bundle hBundle) {
        SDKInterface.getInstance().showConversation(hActivity, hBundle);
    }

    public static void showTerms(final Activity hActivity) {
        SDKInterface.getInstance().showTerms(hActivity);
    }


    public static void switchOrLink(final Activity hActivity) {
        SDKInterface.getInstance().switchOrLink(hActivity);
    }

    public static void onApplicationTerminate() {
        SDKInterface.getInstance().onApplicationTerminate();
    }

    public static void attachBaseContext(Context base){
        SDKInterface.getInstance().attachBaseContext(base);
    }

    /**
     * The varargs arrive as an array and are passed on as that array, so a call with no extras
     * forwards a zero-length array rather than null, unless the caller passes null explicitly.
     */
    public static void reportRevenue(String eventName, String eventType, String currency, double revenue, String... extraInfo) {
        SDKInterface.getInstance().reportRevenue(eventName, eventType, currency, revenue, extraInfo);
    }

    public static void report(String eventName, String eventType, String... values) {
        SDKInterface.getInstance().report(eventName, eventType, values);
    }

    public static void reportToLilithImmediate(String eventName, String... data) {
        SDKInterface.getInstance().reportToLilithImmediate(eventName, data);
    }

    public static void setConversationExtraInfo(Bundle data) {
        SDKInterface.getInstance().setConversationExtraInfo(data);
    }

    public static void onFrontCreate() {
        SDKInterface.getInstance().onFrontCreate();
    }

    /**
     * The lifecycle forwards from here on only log in the base class, so they have an effect only
     * when the instance overrides them.
     */
    public static void onCreate(Bundle savedInstanceState) {
        SDKInterface.getInstance().onCreate(savedInstanceState);
    }

    public static void onDestroy() {
        SDKInterface.getInstance().onDestroy();
    }

    public static void onResume() {
        SDKInterface.getInstance().onResume();
    }

    public static void onPause() {
        SDKInterface.getInstance().onPause();
    }

    public static void onNewIntent(Intent aIntent) {
        SDKInterface.getInstance().onNewIntent(aIntent);
    }

    public static void onRestart() {
        SDKInterface.getInstance().onRestart();
    }

    public static void onStart() {
        SDKInterface.getInstance().onStart();
    }

    public static void onStop() {
        SDKInterface.getInstance().onStop();
    }

    /**
     * The instance method returns void, so this wrapper cannot tell its caller whether the key was
     * handled.
     */
    public static void onKeyUp(int keyCode, KeyEvent event) {
        SDKInterface.getInstance().onKeyUp(keyCode, event);
    }

    /**
     * Maps this plural name onto the instance's singular onRequestPermissionResult; renaming
     * either side breaks the link.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKInterface.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKInterface.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void shareToFriend(Bundle data) {
        SDKInterface.getInstance().shareToFriend(data);
    }

    public static void shareToWechat(Bundle data) {
        SDKInterface.getInstance().shareToWechat(data);
    }

    public static void shareToQQ(Bundle data) {
        SDKInterface.getInstance().shareToQQ(data);
    }

    /**
     * Writes its own debug line before forwarding, and the base method then logs a second line.
     */
    public static void shareToWeibo(Bundle data) {
        Log.d(TAG, "devuser 4444");
        SDKInterface.getInstance().shareToWeibo(data);
    }

    public static void genShareQRCode(Bundle data) {
        SDKInterface.getInstance().genShareQRCode(data);
    }

    public static void setLilithSDKInfo(Bundle data) {
        SDKInterface.getInstance().setLilithSDKInfo(data);
    }

    /**
     * Gives false unless the instance overrides getSdkDebugSwitch.
     */
    public static boolean getSdkDebugSwitch() {
        return SDKInterface.getInstance().getSdkDebugSwitch();
    }

    public static void querySku(String[] skuIds) {
        SDKInterface.getInstance().querySku(skuIds);
    }

    /**
     * If either array is null, the call is dropped with no log and no callback. The two arrays are
     * not checked for equal length, so pairing skus with tokens is left to the instance.
     */
    public static void onConsumeGoods(String[] skuIds, String[] purchaseTokens) {
        if(skuIds!=null&&purchaseTokens!=null){
            SDKInterface.getInstance().onConsumeGoods(skuIds, purchaseTokens);
        }
    }

    public static void queryChannelCash() {
        SDKInterface.getInstance().queryChannelCash();
    }

    /**
     * Never reaches the instance. Passing null puts the field back to its initial null, which
     * getExtraData then returns.
     */
    public static void setExtraData(Bundle data) {
        mExtraData = data;
    }

    public static Bundle getExtraData() {
        return mExtraData;
    }



    public static void bindLoginType(String loginType){
        SDKInterface.getInstance().bindLoginType(loginType);
    }

    public static void startIdCertification(){
        SDKInterface.getInstance().startIdCertification();
    }


    public static void reportMsgToAliCloud(String msg){
        SDKInterface.getInstance().reportMsgToAliCloud(msg);
    }

    /**
     * Gives -1 when the instance keeps the base default.
     */
    public static int getDeviceScore(){
        return SDKInterface.getInstance().getDeviceScore();
    }

    public static void reportOnCreate(){
        SDKInterface.getInstance().reportOnCreate();
    }

    public static void setCustomerServiceDebug(boolean aEnableDebugging) {
        SDKInterface.getInstance().setCustomerServiceDebug(aEnableDebugging);
    }
    public static void setUpCustomerService(String gameExtraInfo) {
        SDKInterface.getInstance().setUpCustomerService(gameExtraInfo);
    }
    public static void showCustomerServicePage(String gameExtraInfo) {
        SDKInterface.getInstance().showCustomerServicePage(gameExtraInfo);
    }
    /**
     * Gives the base default, an empty string, when the instance does not override getAppId.
     */
    public static String getAppId() {
        return SDKInterface.getInstance().getAppId();
    }

    public static void setLocale(String languageCode) {
        SDKInterface.getInstance().setLocale(languageCode);
    }


}
