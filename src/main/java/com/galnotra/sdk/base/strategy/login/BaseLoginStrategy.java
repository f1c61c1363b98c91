package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.StrategyBase;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

/**
 * One way of signing in (FeatureSwitch.createLoginStrategy makes it for a LoginType). startLogin
 * hands the login info, with extra params, to login(); a strategy that signs in with a third party
 * reports that part's outcome through onLoginResult to its callback, and the one who started it
 * then logs in or binds with the params. The callback hears of local failures only: the server's
 * answer goes to the runtime's listeners. A strategy may also offer actions of its own (doAction,
 * e.g. Twitter's share), which answer through a ResultCallback.
 */
public abstract class BaseLoginStrategy extends StrategyBase<BaseLoginStrategy.LoginCallback, LoginType> {

    public interface LoginCallback {
        void onSuccess(int code, Map<String, String> request, BaseLoginStrategy strategy);

        void onFailure(int code, Map<String, String> request, BaseLoginStrategy strategy);
    }

    /** The outcome of an action (doAction). */
    public interface ResultCallback {
        void onResult(boolean success, int code, Bundle data);
    }

    private final Map<String, String> loginInfo = new HashMap<>();
    /** Extras that go with the login to the server (user_name, third-party ids, ...). */
    protected Bundle loginBundle = new Bundle();
    protected boolean showError = true;
    private LoadingDialog loadingDialog;

    public BaseLoginStrategy(Activity activity, LoginType type, LoginCallback callback) {
        super(activity, type, callback);
    }

    public BaseLoginStrategy setLoginInfo(Map<String, String> info) {
        if (info != null) {
            loginInfo.putAll(info);
        }
        return this;
    }

    public Map<String, String> getLoginInfo() {
        return loginInfo;
    }

    public Bundle getLoginBundle() {
        return loginBundle;
    }

    public void startLogin(Bundle extras) {
        startLogin(extras, null);
    }

    /** extraParams (e.g. a captcha's ticket) go over the login info. */
    public void startLogin(Bundle extras, HashMap<String, String> extraParams) {
        loginBundle = extras != null ? extras : new Bundle();
        Map<String, String> params = new HashMap<>(getLoginInfo());
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        login(params);
    }

    public abstract void login(Map<String, String> loginParams);

    public View createLoginButton(int buttonTheme) {
        return null;
    }

    public String getLoginName() {
        return getType() == null ? "" : getType().name();
    }

    /** A strategy with no actions fails each one with -1. */
    public void doAction(int actionId, Bundle data, ResultCallback callback) {
        if (callback != null) {
            callback.onResult(false, -1, null);
        }
    }

    /** Shows that the sign-in is under way, over the given screen. */
    public void showLoadingDialog(Activity activity, String message) {
        dismissLoadingDialog();
        if (activity != null && !activity.isFinishing()) {
            loadingDialog = new LoadingDialog(activity, false);
            loadingDialog.setMessage(message);
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public void onLoginResult(boolean success, int errorCode, Map<String, String> params) {
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onSuccess(errorCode, params, this);
        } else {
            callback.onFailure(errorCode, params, this);
        }
    }
}
