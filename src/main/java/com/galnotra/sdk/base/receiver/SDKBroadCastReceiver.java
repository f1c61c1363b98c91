/*
 * Dispatches the SDK's internal broadcasts, whose action equals the SDK data path, by an int
 * "type" extra. Most cases unpack extras and forward them to the listener as an Object array whose
 * first element is the type. Consumers therefore rely on the element order for each type. Other
 * cases act directly on the SDK singleton and shared preferences: login and pay reporting,
 * protocol consent, captcha state, config init, dialogs and process exit. The config held in
 * parkWayInfo and the captcha state written here are read elsewhere through the singleton.
 */
package com.galnotra.sdk.base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.BaseComponentCenter;
import com.galnotra.sdk.Component;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkEventListener;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.util.LLog;

import org.json.JSONObject;

public class SDKBroadCastReceiver extends BroadcastReceiver {
    public static final String TAG = "SDKBroadCastReceiver";

    public SdkEventListener callback;

    /**
     * Assigned only by a successful config-init broadcast (type 10000001). It stays null until
     * then, and it can also be null if that broadcast lacks the extra.
     */
    public ConfigParmsInfo parkWayInfo = null;

    public SDKBroadCastReceiver(SdkEventListener callback) {
        this.callback = callback;
    }

    private void checkActivityReference() {
        LilithSDK.getInstance().getActivityReference();
    }

    /**
     * Component 3 is used when the flag is true and component 2 otherwise. If either the activity
     * or the component is null, nothing is shown and nothing is reported back.
     */
    private void showAbuseDialog(int type, boolean isVietnam) {
        Activity activity = LilithSDK.getInstance().getActivity();
        BaseComponentCenter<Component> mainManagerCenter = LilithSDK.getInstance().getMainManagerCenter();
        if (isVietnam) {
            LLog.d(TAG, "abuseShowDialog: vietnam");
        } else {
            Log.e(TAG, "abuseShowDialog: domestic");
        }
        Component dialogHandler = isVietnam ? mainManagerCenter.getComponent(3) : mainManagerCenter.getComponent(2);

        if (activity != null && dialogHandler != null) {
            dialogHandler.invoke("showDialog", activity, type);
        }
    }


    //----------------------------------------------------

    @Override
    public void onReceive(Context context, Intent intent) {
        // Same action filter as the outside receiver, but on the SDK data path. Other actions fall
        // through silently.
        String action = SdkConstants.SdkPaths.getSdkDataDir(context);
        if (null != action && action.equals(intent.getAction())) {
               // A missing type gives -1, which reaches the default branch and does nothing.
               int type = intent.getIntExtra("type", -1);
            LLog.i(TAG, "onReceive" + type);
            // Shared by several cases and reassigned in each one that uses it, so no value carries
            // over between cases.
            boolean success;
            switch (type) {
                case 2:
                    LilithSDK.getInstance().quitMainProcess();
                    break;
                case 3:
                    //冷登带上ip信息
                    if (intent.hasExtra("success") && !intent.getBooleanExtra("success", false)) {
                        callback.onEvent(new Object[]{type, false, intent.getSerializableExtra("login_type"), intent.getIntExtra("", -1)});
                        return;
                    }

                    UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
                     // Falls back to an empty string when there is no current user or no ip, so
                     // the fifth element is never null.
                     String ip = (userInfo != null && !TextUtils.isEmpty(userInfo.getIp())) ? userInfo.getIp() : "";
                    callback.onEvent(new Object[]{type, intent.getLongExtra("uid", 0), intent.getStringExtra("token"), intent.getSerializableExtra("login_type"), ip});
                    //登录成功后，报登录事件
                    reportLoginSuccess(context);
                    break;
                case 4:
                    // Unlike cases 3 and 6, success is sent as an element, and uid and token are
                    // sent even on failure, with uid defaulting to 0.
                    callback.onEvent(new Object[]{type, intent.getBooleanExtra("success", false), intent.getLongExtra("uid", 0), intent.getStringExtra("token"), intent.getSerializableExtra("login_type")});
                    break;
                case 5:
                    success = intent.getBooleanExtra("success", false);
                    int price = intent.getIntExtra("price", 0);
                    String item_id = intent.getStringExtra("item_id");
                    callback.onEvent(new Object[]{type,success,price,item_id,intent.getSerializableExtra("pay_type")});

                    // Rereads the same extra as the success local above. The pay report follows
                    // the listener callback and is always either success or failure.
                    if (intent.getBooleanExtra("success", false)){
                        LilithSDK.getInstance().reportPaySuccess();
                    }else{
                        LilithSDK.getInstance().reportPayFailed();
                    }
                    break;
                case 6:
                    // Same failure rule as case 3, but the success event carries no ip and no
                    // login report follows.
                    if (intent.hasExtra("success") && !intent.getBooleanExtra("success", false)) {
                        callback.onEvent(new Object[]{type, false, intent.getSerializableExtra("login_type"), intent.getIntExtra("", -1)});
                        return;
                    }
                    callback.onEvent(new Object[]{type, intent.getLongExtra("uid", 0), intent.getStringExtra("token"), intent.getSerializableExtra("login_type")});
                    break;
                case 7:
                    // Without a "region" extra, no event is sent at all.
                    if (intent.hasExtra("region")) {
                        String region = intent.getStringExtra("region");
                        callback.onEvent(new Object[]{type, region});
                    }
                    break;
                case 8:
                case 9:
                case 16:
                case 29:
                case 30:
                case 34:
                    // These types forward only the type code.
                    callback.onEvent(new Object[]{type});

                    break;
                case 11:
                    callback.onEvent(new Object[]{type, intent.getIntExtra("price", 0)});
                    break;
                case 12:
                    // The failure event has four elements and the success event two. Consumers
                    // must check element 1 before reading further.
                    if (!intent.getBooleanExtra("success", false)) {
                        callback.onEvent(new Object[]{type, intent.getBooleanExtra("success", false), intent.getIntExtra("", 0), intent.getStringExtra("err_msg")});
                    } else {
                        callback.onEvent(new Object[]{type, intent.getBooleanExtra("success", true)});
                    }
                    break;
                case 15:
                    String name = intent.getStringExtra("name");
                    String account = intent.getStringExtra("account");
                    callback.onEvent(new Object[]{type, name, account});
                    break;
                case 17:
                    String phoneNum = intent.getStringExtra("phone_num");
                    callback.onEvent(new Object[]{type, phoneNum});
                    break;
                case 18:
                    checkActivityReference();
                    break;
                case 19:
                case 20:
                    // Both types carry the same payload. The array is null if the extra is
                    // missing.
                    callback.onEvent(new Object[]{type, intent.getStringArrayExtra("goods_skus")});
                    break;
                case 22:
                    reportDownload(intent);
                    break;
                case 23:
                    // 不同意协议
                    // 清除同意标识
                    SharedPreferences sp = context.getSharedPreferences("com.galnotra.lilithsdk.privacy_tag",
                            Activity.MODE_PRIVATE);
                    // Clears the consent flag with an asynchronous apply. Then the protocol
                    // callback, if one is registered, is told of the refusal, and the listener
                    // gets the event either way.
                    sp.edit().putBoolean("IS_SHOWED_PROTOCOL",false).apply();
                    
                    if(LilithSDK.getInstance().getProtocolCallback()!=null){
                        LilithSDK.getInstance().getProtocolCallback().disAgree();
                    }
                    callback.onEvent(new Object[]{type});
                    break;
                case 24:
                    String uid = intent.getStringExtra("uid");
                    callback.onEvent(new Object[]{type, uid});
                    break;
                case 25:
                    String qRCode_inside_path;
                    success = intent.getBooleanExtra("success", false);
                    // The path is read only on success. Failure sends an empty string rather than
                    // null.
                    if (success) {
                        qRCode_inside_path = intent.getStringExtra("qrcode_inside_path");
                    } else {
                        qRCode_inside_path = "";
                    }
                    callback.onEvent(new Object[]{type, success, qRCode_inside_path});
                    break;
                case 26:
                case 27:
                case 28:
                    showAbuseDialog(type, intent.getBooleanExtra("is_vietnam", false));
                    break;
                case 32:
                    success = intent.getBooleanExtra("success", false);
                    // Each string extra below is normalised the same way: missing, empty or the
                    // literal text "null" all become "". For example, token "null" is forwarded as
                    // "".
                    String token = "";
                    if (intent.hasExtra("token")) {
                        token = intent.getStringExtra("token");
                        if (TextUtils.isEmpty(token) || "null".equals(token)) {
                            token = "";
                        }
                    }
                    String notify_result = "";
                    if (intent.hasExtra("notify_result")) {
                        notify_result = intent.getStringExtra("notify_result");
                        if (TextUtils.isEmpty(notify_result) || "null".equals(notify_result)) {
                            notify_result = "";
                        }
                    }
                    String flag = "";
                    if (intent.hasExtra("flag")) {
                        flag = intent.getStringExtra("flag");
                        if (TextUtils.isEmpty(flag) || "null".equals(flag)) {
                            flag = "";
                        }
                    }
                    // Stays 0 when the intent has no error_code, so 0 cannot be told apart from an
                    // absent code.
                    int error_code = 0;
                    if (intent.hasExtra("error_code")) {
                        error_code = intent.getIntExtra("error_code", 0);
                    }
                    // Element order is type, success, token, notify_result, error_code, flag. The
                    // flag lets the listener match this result to the request that started it.
                    callback.onEvent(new Object[]{type, success, token, notify_result, error_code, flag});
                    break;
                case 35:
                    callback.onEvent(new Object[]{type, intent.getBooleanExtra("success", false)});
                    break;
                case 36:
                    success = intent.getBooleanExtra("success", false);
                    // Only stores the state and sends no event. OutSideBroadCaseReceiver reads it
                    // to refuse new captcha requests while it is true.
                    LilithSDK.getInstance().setCaptchaState(success);
                    break;
                case 38:
                    int unreadMessage = intent.getIntExtra("count", 0);
                    callback.onEvent(new Object[]{type, unreadMessage});
                    break;
                case 41:
                    // Runs the login reporting of case 3 without notifying the listener.
                    reportLoginSuccess(context);
                    break;
                case 42:
                    String errorCode = intent.getStringExtra("diagnose_error");
                    String errorLanguage = intent.getStringExtra("diagnose_tag");

                    callback.onEvent(new Object[]{type, errorCode, errorLanguage});
                    break;
                case 43:
                    String orderNo = intent.getStringExtra("diagnose_orderNo");
                    String response = intent.getStringExtra("diagnose_response");
                    String language = intent.getStringExtra("diagnose_tag");

                    callback.onEvent(new Object[]{type, orderNo, response, language});
                    break;
                case 44:
                    String progressLanguage = intent.getStringExtra("diagnose_tag");
                    int progress = intent.getIntExtra("diagnose_progress", 0);

                    callback.onEvent(new Object[]{type, progress, progressLanguage});
                    break;
                case 45:
                    String diagnoseLanguage = intent.getStringExtra("diagnose_tag");
                    callback.onEvent(new Object[]{type, diagnoseLanguage});
                    break;
                case 46:
                    saveUserBindInfo(intent);
                    break;

                case 48:
                    // 同意协议
                    if(LilithSDK.getInstance().getProtocolCallback()!=null){
                        // The consent flag is written into the splash activity's preferences only
                        // when that reference exists. After agree, the callback is cleared, so a
                        // repeated broadcast sends the event but does not call agree again.
                        if(LilithSDK.getInstance().getActivityReferenceSplash()!=null){
                            SharedPreferences splashSp = LilithSDK.getInstance().getActivityReferenceSplash().get().getSharedPreferences("com.galnotra.lilithsdk.privacy_tag",
                                    Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = splashSp.edit();
                            editor.putBoolean("IS_SHOWED_PROTOCOL", true);
                            editor.apply();
                        }

                        LilithSDK.getInstance().getProtocolCallback().agree();
                        LilithSDK.getInstance().setProtocolCallback(null);
                    }
                    callback.onEvent(new Object[]{type});
                    break;

                case 49:
                    //退出整个游戏
                    LilithSDK.getInstance().killSDKProcess(300);
                    LilithSDK.getInstance().quitMainProcess();
                    break;

                case 50:
                    success = intent.getBooleanExtra("success", false);
                    String token_FB = intent.getStringExtra("token");
                    String application_id = intent.getStringExtra("application_id");
                    String user_id = intent.getStringExtra("user_id");
                    String graph_domain = intent.getStringExtra("graph_domain");
                    int login_type = intent.getIntExtra("login_type",-1);
                    // Element order is type, login_type (default -1), success, token,
                    // application_id, user_id, graph_domain. login_type comes before success here,
                    // unlike the other cases.
                    callback.onEvent(new Object[]{type,login_type,success,token_FB,application_id,user_id,graph_domain});
                    break;

                case 51:
                case 52:
                    int  errCode = intent.getIntExtra("", 0);
                    String  msg = intent.getStringExtra("err_msg");
                    success = intent.getBooleanExtra("success", false);
                    callback.onEvent(new Object[]{type,success,errCode,msg});

                    break;

                case 1006:
                    String deviceScore = intent.getStringExtra("device_score");
                    // The listener hears of the score only when it is non-empty. The trace log is
                    // written in every case, and a missing score shows as "deviceScore=null"
                    // through string concatenation.
                    if (!TextUtils.isEmpty(deviceScore)) {
                        boolean scored = intent.getBooleanExtra("success",false);
                        callback.onEvent(new Object[]{type,scored,deviceScore});
                    }
                    LilithSDK.getInstance().reportTraceLog("dec_soc_g", "deviceScore=" + deviceScore);
                    break;

                case 10000001:
                    // On success, debug logging follows the received config, and the config is
                    // stored on the singleton. The report center is set up only for foreign
                    // builds, and the init callback gets initSuccess.
                    if (intent.hasExtra("success") && intent.getBooleanExtra("success", false)) {
                        parkWayInfo = (ConfigParmsInfo) intent.getSerializableExtra("park_way_info");
                        if (parkWayInfo != null) {
                            LLog.setDebug(parkWayInfo.isSDKDebug());
                        }
                        LilithSDK.getInstance().setConfigParmsInfo(parkWayInfo);
                        if (LilithSDK.getInstance().isForeign()){
                            LilithSDK.getInstance().initReportCenter();
                        }
                        LilithSDK.getInstance().getParkInitCallback().initSuccess();
                    } else {
                        LLog.e("test", "===== parkWayInfo ====== int fail =====");
                        LilithSDK.getInstance().getParkInitCallback().initFail();
                    }
                    // Cleared on both paths, so the init callback fires at most once per
                    // registration. A later 10000001 broadcast would find it null.
                    LilithSDK.getInstance().setParkInitCallback(null);
                    break;

                case 10000002:
                    showCloseAccountPage();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Does nothing unless there is a current user with a login type. reportEndLogin always runs.
     * The register or login report depends on isNewReg and runs only when a report center exists.
     * The app uid is saved afterwards either way.
     */
    private void reportLoginSuccess(Context context) {
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user != null && user.getLoginType() != null) {
            int loginType = user.getLoginType().getLoginType();
            LilithSDK.getInstance().reportEndLogin(loginType, "", "", user.userInfo.isNewReg());
            if (LilithSDK.getInstance().getReportCenter() != null) {
                LLog.d("initReportCenter","lilithsdk handleLoginSuccess 11" +user.userInfo.isNewReg());
                if (user.userInfo.isNewReg()) {
                    LilithSDK.getInstance().reportRegister(user);
                } else {
                    LilithSDK.getInstance().reportLogin(user);
                }
            }
            saveAppUid(context, String.valueOf(user.getAppUid()));
        }
    }

    /**
     * save appId and appUid to lilithchat prefs
     */
    private void saveAppUid(Context context, String uid) {
        // Writes the app id and app uid into a separate preferences file from the SDK's own.
        // apply() stores them asynchronously.
        SharedPreferences sp = context.getSharedPreferences("lilithchat_sdk.prefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("llc_app_id", LilithSDK.getInstance().getAppId());
        editor.putString("llc_app_uid", uid);
        editor.apply();
    }

    /**
     * Missing extras default to null strings, size 0 and result false. Any exception from the
     * report is caught and logged, so a bad intent cannot break onReceive.
     */
    private void reportDownload(Intent intent) {
        boolean result;
        try {
            String fileName = intent.getStringExtra("fileName");
            int fileSize = intent.getIntExtra("fileSize", 0);
            String start = intent.getStringExtra("startTime");
            String end = intent.getStringExtra("endTime");

            result = intent.getBooleanExtra("result", false);

            LilithSDK.getInstance().reportDownload(fileName, fileSize, start, end, result);

        } catch (Exception e) {
            LLog.d(TAG, "reportDownLoad fail", e);
        }
    }

    private void showCloseAccountPage() {
        // Builds {"action":"close_account"}. If put throws, customParams stays an empty string and
        // the page is still requested.
        JSONObject params = new JSONObject();
        String customParams = "";
        try {
            params.put("action", "close_account");
            customParams = params.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LilithSDK.getInstance().showCustomerServicePage(customParams);
    }

    //save user bind info to sp
    private void saveUserBindInfo(Intent intent) {
        // Skipped entirely when no activity reference is held. isGuest and isDomestic default to
        // true, and the other flags to false. Any exception, including one from a cleared
        // reference, is caught and printed.
        if (null != LilithSDK.getInstance().getActivityReference()) {
            try {

                boolean isGuest = intent.getBooleanExtra("isGuest", true);
                boolean isIdentified = intent.getBooleanExtra("isIdentified", false);//实名认证
                boolean isBindMobile = intent.getBooleanExtra("isBindMobile", false);//绑定手机号
                boolean isDomestic = intent.getBooleanExtra("isDomestic", true);
                LLog.d("USER_BIND_INFO", "save data to sp ," +
                        "isGuest--->" + isGuest + ",isIdentified-->" + isIdentified + ",isBindMobile-->" + isBindMobile + ",isDomestic-->" + isDomestic);
                SharedPreferences sp = LilithSDK.getInstance().getActivityReference().get().getSharedPreferences("com.galnotra.lilithsdk.user_bind_info", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isGuest", isGuest);
                editor.putBoolean("isIdentified", isIdentified);
                editor.putBoolean("isBindMobile", isBindMobile);
                editor.putBoolean("isDomestic", isDomestic);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
