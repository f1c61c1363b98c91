/*
 * Turns login, logout, switch-account and bind outcomes into broadcasts. Each broadcast's action
 * is the SDK data directory path, and an integer "type" extra tells receivers which event it is.
 * The methods that report success read the current user from the account component. When there is
 * no user, each falls back to a matching error method, so a missing user always produces a
 * broadcast with success false. Most senders then call queryNotify on the query-notify manager.
 * sendLoginFailed and sendLoginResult do so only when hasNotify is set, and sendLogout,
 * sendLoginTypeError and sendRegisterError never do.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * 用于对登录相关的异步回调结果进行统一配置
 *
 */
public class LoginBroadcaster {
    /**
     * Created eagerly and returned by getInstance. The instance methods keep no state of their own
     * and read everything from SdkManager.
     */
    public static final LoginBroadcaster INSTANCE = new LoginBroadcaster();

    public static LoginBroadcaster getInstance() {
        return INSTANCE;
    }

    /**
     * Static, unlike the other senders: a type 24 broadcast with no other extras and no setPackage
     * restriction.
     */
    public static void sendLogout(Context context) {
        Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(context));
        intent.putExtra("type", 24);
        context.sendBroadcast(intent);
    }

    /**
     * 登录成功后的广播
     */
    public void sendLoginSuccess(Context context) {
        User user = ((AccountComponent) SdkManager.getInstance().getManager(ManagerCenter.COMPONENT_USER)).getUser();
        if (user != null) {
            // Type 52 success carries uid, token and login type, and setPackage limits it to this
            // app's package. The type 52 error broadcast from sendLoginError sets no package.
            Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(context));
            intent.putExtra("type", 52);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            SdkManager.getInstance().getQueryNotifyManager().queryNotify();
        } else {
            // When no user is logged in, the fixed code 10020002 goes through sendLoginError,
            // which also triggers queryNotify.
            sendLoginError(context, 10020002);
        }
    }

    /**
     * 登录失败后的广播
     */
    public void sendLoginError(Context context, int errcode) {
        Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(context));
        intent.putExtra("type", 52);
        // The code is normalized and the message looked up through EmailErrorMessages, from the
        // same errcode.
        intent.putExtra("",
                EmailErrorMessages.INSTANCE.normalizeCode(errcode));
        intent.putExtra("success", false);
        intent.putExtra("err_msg",
                EmailErrorMessages.INSTANCE.getMessage(context, errcode));
        context.sendBroadcast(intent);
        SdkManager.getInstance().getQueryNotifyManager().queryNotify();
    }

    /**
     * 登录结果失败的反馈
     */
    public void sendLoginFailed(Context context, int error, boolean hasNotify) {
        Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(context));
        // Type 4 is shared with sendLoginResult. Here the error is stored as given, without
        // normalization.
        intent.putExtra("type", 4);
        intent.putExtra("", error);
        intent.putExtra("success", false);
        context.sendBroadcast(intent);
        if (hasNotify) {
            SdkManager.getInstance().getQueryNotifyManager().queryNotify();
        }
    }

    /**
     * 切换账号失败
     */
    public void sendSwitchError(Context context, int code) {
        Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(context));
        intent.putExtra("type", 51);
        intent.putExtra("success", false);
        // Switch errors use SmsErrorMessages for both code and message, under type 51 like
        // sendSwitchSuccess.
        intent.putExtra("", SmsErrorMessages.INSTANCE.normalizeCode(code));
        intent.putExtra("err_msg", SmsErrorMessages.INSTANCE.getMessage(context, code));
        context.sendBroadcast(intent);
        SdkManager.getInstance().getQueryNotifyManager().queryNotify();
    }


    /**
     * 登录信息的失败反馈
     */
    public void sendLoginTypeError(Context context, LoginType loginType, int error) {
        Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(context));
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", error);
        context.sendBroadcast(intent);
    }

    /**
     * 登录成功后的反馈
     */
    public void sendLoginResult(Context context, boolean hasNotify) {
        // Sends the same user extras as sendLoginSuccess, but with type 4. A missing user leads to
        // sendLoginFailed with hasNotify true, so queryNotify runs even when the caller passed
        // false.
        User user = ((AccountComponent) SdkManager.getInstance().getManager(ManagerCenter.COMPONENT_USER)).getUser();
        if (user != null) {
            Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(context));
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            if (hasNotify) {
                SdkManager.getInstance().getQueryNotifyManager().queryNotify();
            }
        } else {
            sendLoginFailed(context, 10020002, true);
        }
    }

    /**
     * 登录成功后的反馈
     */
    public void sendLoginResultNotify(Context context) {
        sendLoginResult(context, true);
    }


    /**
     * 切换账号成功
     */
    public void sendSwitchSuccess(Context context) {
        Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(context));
        intent.putExtra("type", 51);
        intent.putExtra("success", true);
        context.sendBroadcast(intent);
        SdkManager.getInstance().getQueryNotifyManager().queryNotify();
    }


    /**
     * 已经登录成功的账号
     */
    public void sendLoginInfo(Context context) {
        User user = ((AccountComponent) SdkManager.getInstance().getManager(ManagerCenter.COMPONENT_USER)).getUser();
        if (user != null) {
            Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(context));
            // Type 3 carries the user fields but no success extra. The null-user path sends type 3
            // with success false through sendLoginTypeError and LoginType.TYPE_NONE.
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            SdkManager.getInstance().getQueryNotifyManager().queryNotify();
        } else {
            sendLoginTypeError(context, LoginType.TYPE_NONE, 10020002);
        }
    }

    /**
     * 绑定成功后的反馈
     */
    public void sendBindInfo(Context context) {
        User user = ((AccountComponent) SdkManager.getInstance().getManager(ManagerCenter.COMPONENT_USER)).getUser();
        if (user != null) {
            Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(context));
            // Bind results use type 6. A missing user reports 10021012 through sendRegisterError,
            // which is type 6 with success false.
            intent.putExtra("type", 6);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            SdkManager.getInstance().getQueryNotifyManager().queryNotify();
        } else {
            sendRegisterError(context, LoginType.TYPE_NONE, 10021012);
        }
    }


    /**
     * 绑定失败后的反馈
     */
    public void sendRegisterError(Context context, LoginType loginType, int errorCode) {
        Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(context));
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", errorCode);
        context.sendBroadcast(intent);
    }
}
