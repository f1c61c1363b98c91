/*
 * Handles requests broadcast from outside the SDK on an action string built from the outside data
 * path. An int "type" extra selects binding, phone verification, captcha verification or network
 * diagnosis. Each of these is started on the activity held by the SDK singleton's weak reference.
 * Captcha requests are refused with a reply broadcast on the same action when the captcha state is
 * set.
 */
package com.galnotra.sdk.base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.CaptchaVerifier;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.common.util.LLog;

import java.lang.ref.WeakReference;

/**
 *  外部的广播
 *
 *
 */
public class OutSideBroadCaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The path string serves as the action name. Intents with any other action, or with no
        // action, are ignored.
        String action = SdkConstants.SdkPaths.getOutsideDataDir(context);
        if (null != action && action.equals(intent.getAction())) {
            int type = intent.getIntExtra("type", -1);
            LLog.i("OutSideBroadCaseReceiver", "onReceive" + type);
            // The reference can be null, so every branch checks it before use. Case 1004 does this
            // inside verifyCaptcha.
            WeakReference<Activity> weakReference =  LilithSDK.getInstance().getActivityReference();
            switch (type) {
                case 1000:
                    // bind account
                    if (null != weakReference) {
                        LilithSDK.getInstance().startBindAccount(weakReference.get());
                    }
                    break;
                case 1002:
                    //验证手机
                    if (null != weakReference) {
                        LilithSDK.getInstance().startPhoneVerify(weakReference.get());
                    }
                    break;
                case 1004:
                    verifyCaptcha(weakReference,intent,context);
                    break;
                case 1010:
                    if (null != weakReference) {

                        String configData = intent.getStringExtra("diagnose_config");
                        String language = intent.getStringExtra("diagnose_tag");
                        boolean showPage = intent.getBooleanExtra("diagnose_showPage", false);
                        // A missing "diagnose_showPage" extra means false, so the config-only
                        // diagnosis runs with the language tag.
                        if (showPage) {
                            LilithSDK.getInstance().startNetworkDiagnoseWithPage(weakReference.get(), configData);
                        } else {
                            LilithSDK.getInstance().startNetworkDiagnoseWithConfig(weakReference.get(), configData, language);
                        }
                    }
                    break;


                default://do nothing
                    break;
            }

        }
    }

    /**
     * Does nothing unless a weak reference exists and the intent carries "verify_service_type".
     * The other extras may be null and are passed on as they are.
     */
    private void verifyCaptcha(WeakReference<Activity> weakReference, Intent intent,Context context){
        if (null != weakReference && intent.hasExtra("verify_service_type")) {

            String serviceType = intent.getStringExtra("verify_service_type");
            String notifyUrl = intent.getStringExtra("notify_url");

            String verifyContextData = intent.getStringExtra("context");
            String flag = intent.getStringExtra("flag");

            // The captcha state is set by SDKBroadCastReceiver case 36. While it is true, no
            // verification starts and the requester gets a failure reply instead.
            if (LilithSDK.getInstance().getCaptchaState()){
                sendVerifyFailBroadcast(context,flag);
            }else {
                CaptchaVerifier.getInstance().startVerify(weakReference.get(), serviceType, verifyContextData, notifyUrl, flag, true, null);
            }

        }
    }

    /**
     * Replies on the same outside action with type 1005, success false, an empty token and result,
     * and error_code 100. The requester's flag is echoed back so it can match the reply to its
     * request.
     */
    private void sendVerifyFailBroadcast(Context context, String flag) {
        Intent intent = new Intent(SdkConstants.SdkPaths.getOutsideDataDir(context));
        intent.putExtra("type", 1005);
        intent.putExtra("success", false);
        intent.putExtra("token", "");
        intent.putExtra("notify_result", "");
        intent.putExtra("error_code", 100);

        intent.putExtra("flag",flag);

        context.sendBroadcast(intent);
    }
}
