/*
 * Wraps the game's platform layer around a static SDK helper: each override of IPlatform forwards
 * its arguments, and any return value, to the SDKHelper method of the same name. Calls that need
 * an Activity pass mActivity, inherited from IPlatform, except showPrivacy, which uses the
 * activity it is given. Lifecycle and system callbacks call the superclass first and then the
 * helper, so IPlatform handles each event before the SDK sees it. The only logic of its own is two
 * debug log lines and the three-way fan-out of permission results.
 */
package sh.lilithgame.hgame.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import org.json.JSONObject;

import sdk.SDKHelper;

import sh.lilithgame.hgame.IPlatform;
import sh.lilithgame.hgame.PermissionUtil;
import sh.lilithgame.hgame.tools.HgameInterface;

public class Platform extends IPlatform {

    @Override
    public void initApp(Application application) {
        // Base class setup runs before the SDK receives the same Application.
        super.initApp(application);
        SDKHelper.initApp(application);
    }

    @Override
    public void login() {
        // The helper gets whatever Activity IPlatform holds in mActivity at call time; this class
        // never assigns that field.
        SDKHelper.login(mActivity);
    }

    @Override
    public void showPrivacy(Bundle bundle, Activity activity, HgameInterface hgameInterface) {
        // Unlike the other calls here, the activity comes from the caller rather than mActivity.
        SDKHelper.showPrivacy(bundle,activity,hgameInterface);
    }

    @Override
    public void initSDKConfig(Bundle savedInstanceState, HgameInterface hgameInterface) {
        // AlertDialogUnit's retry button calls this again through Platform.getInstance() with the
        // same bundle and callback, so a failed configuration can be attempted more than once.
        SDKHelper.initSDKConfig(savedInstanceState,hgameInterface);
    }

    @Override
    public void lilithSDKInit() {
        SDKHelper.lilithSDKInit();
    }

    @Override
    public void pay(String productId, String cpData) {
        // productId and cpData reach the helper unchanged; the purchase result is not returned
        // here.
        SDKHelper.pay(mActivity, productId, cpData);
    }

    @Override
    public void thirdPartyPay(JSONObject data) {
        SDKHelper.thirdPartyPay(mActivity, data);
    }

    @Override
    public void privacyAgreeCallback() {
        SDKHelper.privacyAgreeCallback();
    }

    @Override
    public void callThirdPartyCharge() {
        SDKHelper.callThirdPartyCharge(mActivity);
    }

    @Override
    public void showFaq(Bundle param) {
        SDKHelper.showFaq(mActivity, param);
    }

    @Override
    public void showConversation(Bundle bundle) {
        SDKHelper.showConversation(mActivity, bundle);
    }

    @Override
    public void showTerms() {
        SDKHelper.showTerms(mActivity);
    }

    @Override
    public void switchOrLink() {
        SDKHelper.switchOrLink(mActivity);
    }

    @Override
    public void getDeviceInfo() {
        SDKHelper.getDeviceInfo();
    }

    @Override
    public void reportRevenue(String eventName, String eventType, String currency, double revenue, String... paramspairs) {
        // The varargs array is handed on as one array, so a call with no pairs arrives at the
        // helper as a zero-length array.
        SDKHelper.reportRevenue(eventName, eventType, currency, revenue, paramspairs);
    }

    @Override
    public void report(String eventName, String eventType, String... paramspairs) {
        // Same pass-through as reportRevenue, minus the currency and amount.
        SDKHelper.report(eventName, eventType, paramspairs);
    }

    @Override
    public void reportToLilithImmediate(String eventName, String... paramspairs) {
        // Logs the event name under the "hgame" tag before forwarding.
        Log.d("hgame", "reportToLilithImmediate:" + eventName);
        SDKHelper.reportToLilithImmediate(eventName, paramspairs);
    }

    @Override
    public void setConversationExtraInfo(Bundle param) {
        SDKHelper.setConversationExtraInfo(param);
    }

    @Override
    public void querySku(String[] skuIds) {
        SDKHelper.querySku(skuIds);
    }

    @Override
    public void onConsumeGoods(String[] skuIds, String[] purchaseTokens) {
        SDKHelper.onConsumeGoods(skuIds, purchaseTokens);
    }

    @Override
    public void queryChannelCash() {
        SDKHelper.queryChannelCash();
    }

    @Override
    public void shareToFriend(Bundle param) {
        SDKHelper.shareToFriend(param);
    }

    @Override
    public void shareToWechat(Bundle param) {
        SDKHelper.shareToWechat(param);
    }

    @Override
    public void shareToQQ(Bundle param) {
        SDKHelper.shareToQQ(param);
    }

    @Override
    public void shareToWeibo(Bundle param) {
        Log.d("hgame", "zhuangqiang 222");
        SDKHelper.shareToWeibo(param);
    }

    @Override
    public void genShareQRCode(Bundle param) {
        SDKHelper.genShareQRCode(param);
    }

    @Override
    public void setLilithSDKInfo(Bundle param) {
        SDKHelper.setLilithSDKInfo(param);
    }

    @Override
    public boolean getSdkDebugSwitch() {
        // The helper's flag is returned as is; this class keeps no copy.
        return SDKHelper.getSdkDebugSwitch();
    }

    @Override
    public void bindLoginType(String loginType) {
        SDKHelper.bindLoginType(loginType);
    }

    @Override
    public void onFrontCreate() {
        // Every lifecycle hook from here on follows the same order: the superclass runs first,
        // then the SDK helper.
        super.onFrontCreate();
        SDKHelper.onFrontCreate();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SDKHelper.onCreate(bundle);
    }

    @Override
    public void reportOnCreate() {
        super.reportOnCreate();
        SDKHelper.reportOnCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKHelper.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        SDKHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        SDKHelper.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKHelper.onNewIntent(intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        SDKHelper.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        SDKHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        SDKHelper.onStop();
    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        SDKHelper.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results fan out in a fixed order: IPlatform, then PermissionUtil, then the
        // SDK helper, so each receives the same arrays.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onApplicationTerminate() {
        // Unlike the other lifecycle hooks, no superclass call is made; only the helper sees this
        // event.
        SDKHelper.onApplicationTerminate();
    }

    @Override
    public void startIdCertification() {
        SDKHelper.startIdCertification();
    }

    @Override
    public void reportMsgToAliCloud(String msg) {
        SDKHelper.reportMsgToAliCloud(msg);
    }

    @Override
    public int getDeviceScore() {
        // The helper's score is returned unchanged.
        return SDKHelper.getDeviceScore();
    }

    @Override
    public void setCustomerServiceDebug(boolean debug) {
        SDKHelper.setCustomerServiceDebug(debug);
    }

    @Override
    public void setUpCustomerService(String pspAppId) {
        SDKHelper.setUpCustomerService(pspAppId);
    }

    @Override
    public void showCustomerServicePage(String exInfo) {
        SDKHelper.showCustomerServicePage(exInfo);
    }

    @Override
    public String getAppId() {
        // Returned directly from the helper on every call.
        return SDKHelper.getAppId();
    }

    @Override
    public void setLocale(String locale) {
        SDKHelper.setLocale(locale);
    }
}
