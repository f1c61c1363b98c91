package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

/**
 * The observer of the UI-less flavour: it turns the SDK's results into one call each. A failed
 * login or switch comes as {false, login type, error code}, a successful one as {uid, token, login
 * type}. Bind results are type 4 (an account linked) and 52 (an e-mail bound), switches type 6.
 */
public class UILessSDKObserver extends SDKObserver {

    @Override
    public void onUpdate(int type, Object[] args) {
        switch (type) {
            case 3:
                if (args[0] instanceof Boolean) {
                    onLoginFailed((LoginType) args[1], (Integer) args[2]);
                } else {
                    onLoginFinish((Long) args[0], (String) args[1], (LoginType) args[2]);
                }
                break;
            case 4:
                onBindFinish((Boolean) args[0], (Long) args[1], (String) args[2], (LoginType) args[3]);
                break;
            case 5:
                // The item bought stands in the message. A pay's outcome has its code last; the
                // broadcast of a recovered purchase carries none.
                onPayFinish((Boolean) args[0], args.length > 4 ? (Integer) args[4] : 0, (String) args[2], (PayType) args[3]);
                break;
            case 6:
                if (args[0] instanceof Boolean) {
                    onSwitchAccountFailed((LoginType) args[1], (Integer) args[2]);
                } else {
                    onSwitchAccountFinish((Long) args[0], (String) args[1], (LoginType) args[2]);
                }
                break;
            case 19:
                onGetConsumeGoods((String[]) args[0]);
                break;
            case 20:
                onGetConsumePointsGoods((String[]) args[0]);
                break;
            case 52:
                User user = LilithSDK.getInstance().queryCurrentUser();
                boolean bound = (Boolean) args[0] && user != null;
                onBindFinish(bound, bound ? user.getAppUid() : 0, bound ? user.getAppToken() : null,
                        LoginType.TYPE_LILITH_LOGIN);
                break;
            default:
                break;
        }
    }

    public void onLoginFinish(long uid, String token, LoginType loginType) {
    }

    public void onLoginFailed(LoginType loginType, int errorCode) {
    }

    public void onPayFinish(boolean success, int errorCode, String errorMessage, PayType payType) {
    }

    public void onSwitchAccountFailed(LoginType loginType, int errorCode) {
    }

    public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {
    }

    public void onBindFinish(boolean success, long uid, String token, LoginType loginType) {
    }

    public void onGetConsumeGoods(String[] skus) {
    }

    public void onGetConsumePointsGoods(String[] skus) {
    }
}
