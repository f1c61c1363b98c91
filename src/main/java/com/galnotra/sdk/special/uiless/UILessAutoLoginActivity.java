/*
 * Runs login with no visible UI: the window is pinned to the top at zero height, while
 * CommonAutoLoginActivity drives automatic login and calls back into the overrides here. A failed
 * login is first offered to SwitchAccountHelper, which is given captchaCallback. If it takes
 * nothing over, handleLoginResult either falls back to quick login or broadcasts the error and
 * closes. A solved captcha resumes auto or quick login depending on autoLogin, which
 * startQuickLogin clears. The terms screen can hold back auto login, and its OK result starts
 * quick login through onActivityResult.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import com.galnotra.sdk.AsyncUpdater;

import com.galnotra.sdk.CaptchaVerifier;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.FeatureSwitch;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.LoginResultHandler;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkInfoType;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.SwitchAccountHelper;
import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class UILessAutoLoginActivity extends CommonAutoLoginActivity
        implements BaseLoginStrategy.LoginCallback{

    public static final String TAG = "UILessAutoLoginActivity";

    /**
     * 协议界面Request Code
     */
    public static final int PROTOCOL_REQUEST_CODE = 1003;

    /**
     * Reused map that is cleared and refilled on each solved captcha, then handed to the resumed
     * login call.
     */
    public HashMap<String, String> captchaParams = new HashMap<>();
    /**
     * Starts true and is set false by startQuickLogin, so a captcha solved after that point
     * resumes quick login instead of auto login.
     */
    public boolean autoLogin = true;

    public CaptchaVerifier.ThirdPartyLoginListener captchaCallback
            = new CaptchaVerifier.ThirdPartyLoginListener() {
        @Override
        public void onFail(String errInfo) {
            LLog.d(TAG, "captcha onFail");

            // A failed captcha reopens verification with the same fixed arguments and this same
            // callback, so it repeats until solved.
            CaptchaVerifier.getInstance().verify(UILessAutoLoginActivity.this,
                    "qq", "", "",
                    "", false, UILessAutoLoginActivity.this.captchaCallback);
        }

        @Override
        public void onSuccess(String sdkAppId, String ticket, String randStr) {
            LLog.d(TAG, "captcha onSuccess");

            // A success counts only when both ticket and randStr are non-empty; otherwise
            // verification starts again as in onFail.
            if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(randStr)) {
                captchaParams.clear();
                //计算验证过程中用到的参数字段
                captchaParams.put("captcha_ticket", ticket);
                captchaParams.put("captcha_randstr", randStr);
                if (autoLogin) {
                    doAutoLogin(captchaParams);
                } else {
                    startQuickLogin(captchaParams);
                }
            } else {
                CaptchaVerifier.getInstance().verify(UILessAutoLoginActivity.this,
                        "qq", "", "",
                        "", false, UILessAutoLoginActivity.this.captchaCallback);
            }
        }
    };

    public final LoginResultHandler bindCallback = new LoginResultHandler() {
        @Override
        public void onSuccessDetail(int code, Map<String, String> request, JSONObject responseJson) {
            LLog.d(TAG, "Bind success...");
            // A bind success is broadcast through sendLoginResult with false as the second
            // argument; both outcomes close the screen.
            LoginBroadcaster.getInstance().sendLoginResult(UILessAutoLoginActivity.this, false);
            UILessAutoLoginActivity.this.finish();
        }

        @Override
        public void onFailureDetail(int code, Map<String, String> request, JSONObject responseJson) {
            LLog.d(TAG, "Bind failed, errCode = " + code);
            LoginBroadcaster.getInstance().sendLoginFailed(UILessAutoLoginActivity.this, code, false);
            CommonWidgetUtils.showCommonError(UILessAutoLoginActivity.this, code);
            UILessAutoLoginActivity.this.finish();
        }
    };

    /**
     * 处理服务器返回结果
     */
    private void handleLoginResult(int errCode, Map<String, String> request) {
        // With no request there is no login type to check, and control goes straight to the
        // quick-login fallback at the end.
        if (request != null) {
            LoginType type = SdkConstants.ApiConstants.parseLoginType(request);
            if (type == null) {
                LLog.e(TAG, "type is null");
                return;
            }
            switch (type) {
                // A failed auto login breaks out of the switch to fall back to quick login.
                case TYPE_AUTO_LOGIN:
                    break;
                case TYPE_QUICK_LOGIN:
                    // Only error 161 on quick login calls DeviceUtils.setStatusToOddDevice and
                    // then retries quick login; any other quick-login error is broadcast, shown
                    // and closes the screen.
                    if (errCode == 161) {
                        DeviceUtils.setStatusToOddDevice(this);
                        break;
                    }
                    LoginBroadcaster.getInstance().sendLoginTypeError(this, type, errCode);
                    CommonWidgetUtils.showCommonError(this,errCode);
                    finish();
                    return;
                case TYPE_GOOGLE_LOGIN:
                    // A Google login failure is broadcast as a register error.
                    LoginBroadcaster.getInstance().sendRegisterError(this, type, errCode);
                    CommonWidgetUtils.showCommonError(this,errCode);
                    finish();
                    return;
                default:
                    // Other login types end here with no broadcast and no fallback.
                    return;
            }
        }
        startQuickLogin(null);
    }

    private void startQuickLogin(HashMap<String, String> captchaParams) {
        // Cleared first so a captcha requested during this attempt resumes quick login.
        autoLogin = false;
        LoginType type = LoginType.TYPE_QUICK_LOGIN;
        // This local callback reports only failures; its onSuccess is empty.
        BaseLoginStrategy.LoginCallback callback = new BaseLoginStrategy.LoginCallback() {
            @Override
            public void onFailure(int errCode, Map<String, String> request, BaseLoginStrategy loginStrategy) {
                LoginBroadcaster.getInstance().sendLoginTypeError(UILessAutoLoginActivity.this, LoginType.TYPE_QUICK_LOGIN, errCode);
                UILessAutoLoginActivity.this.finish();
            }

            @Override
            public void onSuccess(int errCode, Map<String, String> request, BaseLoginStrategy loginStrategy) {

            }
        };
        BaseLoginStrategy loginStrategy = FeatureSwitch.getInstance().createLoginStrategy(this, type, callback);

        if (loginStrategy != null) {
            addListener(UILessAutoLoginActivity.this.loginCallback, AsyncUpdater.TYPE_MAIN_THREAD_ASYNC);
            loginStrategy.startLogin(null, captchaParams);
        } else {
            // A missing quick-login strategy is reported with 10020012 and the screen closes.
            LoginBroadcaster.getInstance().sendLoginTypeError(this, LoginType.TYPE_QUICK_LOGIN,
                    10020012);
            finish();
        }
    }

    private void exitLogin() {
        LoginBroadcaster.getInstance().sendLoginInfo(UILessAutoLoginActivity.this);
        finish();
    }

    @Override
    public BaseLoginStrategy.LoginCallback getLoginCallback() {
        // The activity itself is the strategy callback, so its onFailure and onSuccess below are
        // the ones handed out.
        return this;
    }

    @Override
    public void onFailure(int errCode, Map<String, String> request, BaseLoginStrategy loginStrategy) {
        // 如果自动登录失败，先把进度对话框关掉再进行后面的操作
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Without a strategy only the dialog is closed; with one, the error is broadcast under the
        // strategy's own login type.
        if (loginStrategy != null) {
            LoginBroadcaster.getInstance().sendLoginTypeError(this, loginStrategy.getType(), errCode);
            finish();
        }
    }

    @Override
    public void onSuccess(int errCode, Map<String, String> request, BaseLoginStrategy loginStrategy) {

    }

    @Override
    public void onLoginSuccess(Map<String, String> request) {
        // super.onLoginSuccess runs before this screen decides whether to close.
        super.onLoginSuccess(request);

        if (request != null) {
            LoginType type = SdkConstants.ApiConstants.parseLoginType(request);
            if (type == null) {
                LLog.e(TAG, "type is null");
                return;
            }
            // Auto and quick login success send the login info broadcast and close; a Google login
            // only sends bind info and leaves the screen open; other types do nothing.
            switch (type) {
                case TYPE_AUTO_LOGIN:
                case TYPE_QUICK_LOGIN:
                    exitLogin();
                    break;
                case TYPE_GOOGLE_LOGIN:

                    LoginBroadcaster.getInstance().sendBindInfo(this);
                    break;
            }
        }
    }

    @Override
    public void onLoginFail(int errCode, Map<String, String> request, JSONObject responseJson) {
        super.onLoginFail(errCode, request, responseJson);
        LLog.d(TAG, "onLoginFail errCode = " + errCode);
        // The helper's return value tells whether it took over the failure; local handling runs
        // only when it did not.
        boolean started = SwitchAccountHelper.handleLoginResult(this,
                errCode, request, false, captchaCallback);
        if (!started) {
            handleLoginResult(errCode, request);
        }
    }

    @Override
    public boolean shouldShowTermView(long lastVersion) {

        // With the server-driven switch off this returns true and launches nothing; otherwise it
        // opens ProtocolV2Activity with lastVersion and returns false.
        if (!FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_INFO_SDK_SHOW_TERM_VIEW_BY_SERVER)) {
            return true;
        }

        // 尝试弹出服务条款界面
        Intent intent = new Intent(this, ProtocolV2Activity.class);
        intent.putExtra("eula_version", lastVersion);
        startActivityForResult(intent, PROTOCOL_REQUEST_CODE);
        return false;
    }

    @Override
    public boolean allowAutoLogin() {
        // The terms screen is shown, and auto login refused, only when the ban-logo switch is off
        // and the config flag, true by default, is on.
        if (!FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_SHOW_LILITH_BAN_LOGO) &&
                AppUtils.getConfigValue(this, "lilith_sdk_abroad_show_protocol_before_register", boolean.class, true)) {
            // 尝试弹出服务条款界面
            Intent intent = new Intent(this, ProtocolV2Activity.class);
            intent.putExtra("protocol_style", 2);
            intent.putExtra("protocol_use_callback", false);
            startActivityForResult(intent, PROTOCOL_REQUEST_CODE);
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CaptchaVerifier.getInstance().onActivityResult(this, requestCode, resultCode, data);
        // Every result is first passed to CaptchaVerifier. Only RESULT_OK under
        // PROTOCOL_REQUEST_CODE, the code both terms launches use, starts quick login; any other
        // result starts nothing.
        if (requestCode == PROTOCOL_REQUEST_CODE && resultCode == RESULT_OK) {
            // 开始快速登陆
            startQuickLogin(null);
        }
    }

    /**
     * 无界面：窗口置顶、高度为0且不获取焦点
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            // The window is full width and zero height. NOT_TOUCH_MODAL passes outside touches on
            // to the windows behind it.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, 0);
            window.setGravity(Gravity.TOP);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            // Not focusable, so the window never takes input focus and key events go to the window
            // behind it.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so bind results are received for the whole life of
        // the screen.
        SdkManager.getInstance().addHandler(bindCallback, AsyncUpdater.TYPE_MAIN_THREAD_ASYNC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkManager.getInstance().removeHandler(bindCallback);
    }
}
