/*
 * Static helpers that react to login error codes. handleLoginError handles code 12006 with a
 * confirm dialog that can retry the login with the same parameters and strategy. For any other
 * code it shows a common error and sends a login-failed broadcast. handleLoginResult maps a few
 * codes to actions on the activity and reports whether it handled the code.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.special.uiless.UILessLoginActivity;

import java.util.Map;

public class SwitchAccountHelper {
    /**
     * The last created switch dialog. It is kept so that a new one first dismisses one that is
     * still showing.
     */
    public static AlertDialog switchDialog;

    public interface SwitchAccountCallback {
        void onConfirm();
    }

    static public void launchUiLessLogin(Activity activity) {
        Intent intent = new Intent(activity, UILessLoginActivity.class);
        intent.putExtra("ACTION_TYPE", 6);
        activity.startActivity(intent);
    }

    /**
     * 调用通用逻辑
     *
     * @param code     错误码
     * @param paramMap 请求参数
     * @param strategy 本次的请求登录策略
     */
    static public void handleLoginError(final Context context, int code, final Map<String, String> paramMap,
            final BaseLoginStrategy strategy) {
        if (code == 12006) {
            showSwitchAccountDialog(context, new SwitchAccountCallback() {
                @Override
                public void onConfirm() {
                    // The retry restarts the login handler with the original params and strategy.
                    // It does nothing when either is null, and the cancel button only dismisses.
                    if (paramMap != null && strategy != null) {
                        ((LoginStrategyHandler) SdkManager.getInstance().getHandler(SdkManager.HANDLER_LOGIN))
                                .startLogin(paramMap, null, strategy);
                    }
                }
            });
        } else {
            CommonWidgetUtils.showCommonError(context, code);
            // hasNotify is false here, so this failure does not trigger queryNotify.
            LoginBroadcaster.getInstance().sendLoginFailed(context, code, false);
        }
    }

    /**
     * 显示切换账号弹框
     */
    static public void showSwitchAccountDialog(Context context, final SwitchAccountCallback callback) {
        if (switchDialog != null && switchDialog.isShowing()) {
            switchDialog.dismiss();
        }
        switchDialog = CommonWidgetUtils.createAlertDialogBuilder(context)
                .setCancelable(false)
                .setMessage(R.string.lilith_sdk_sp_uiless_switch_account_msg)
                .setNegativeButton(R.string.lilith_sdk_abroad_common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton(R.string.lilith_sdk_abroad_common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .create();
        // A touch outside closes the dialog without calling the callback, just like the cancel
        // button.
        switchDialog.setCanceledOnTouchOutside(true);
        switchDialog.show();
    }

    /**
     * 处理登录结果中的特殊错误码，未处理时弹框提示用户
     */
    static public boolean handleLoginResult(Activity activity, int code, Map<String, String> paramMap,
            CaptchaVerifier.Callback callback) {
        // Delegates with notifyError true, so an unhandled code shows the common error.
        return handleLoginResult(activity, code, paramMap, true, callback);
    }

    /**
     * 处理登录结果中的特殊错误码，返回是否已处理
     */
    static public boolean handleLoginResult(Activity activity, int code, Map<String, String> paramMap,
            boolean notifyError, final CaptchaVerifier.Callback callback) {
        // Code 139 opens the UI-less login with ACTION_TYPE 6 and finishes the activity. Code
        // 11006 sends the logout broadcast and finishes it. Codes 11027 and 11028 start
        // CaptchaVerifier with the caller's callback and leave the activity open. Any other code
        // leaves result false.
        boolean result = true;
        switch (code) {
            case 139:
                launchUiLessLogin(activity);
                activity.finish();
                break;
            case 11006:
                LoginBroadcaster.sendLogout(activity);
                activity.finish();
                break;
            case 11027:
            case 11028:
                CaptchaVerifier.getInstance().start(activity, "qq", "", "", "", false, callback);
                break;
            default:
                result = false;
                break;
        }
        if (!result && notifyError) {
            CommonWidgetUtils.showCommonError(activity, code);
        }
        return result;
    }
}
