package com.galnotra.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 0: logs in to the SDK server (request 1) with what a login strategy gathered. The
 * request carries the strategy's type; an account the server gives back becomes the current user,
 * kept on the device and remembered as the last login. The result goes to the runtime's listeners
 * as {1, ok, code, params, response}.
 */
public class LoginStrategyHandler extends BaseHandler {

    public static final int REQUEST_LOGIN = 1;

    public void startLogin(Map<String, String> loginParams, Bundle extras, BaseLoginStrategy strategy) {
        final Map<String, String> params = new HashMap<>();
        SdkManager.getInstance().addCommonParams(params);
        // A strategy may leave its player_id and pass in the extras (the server exchanges them).
        for (String key : new String[]{SdkConstants.ApiConstants.playerIdKey, SdkConstants.ApiConstants.passKey}) {
            if (extras != null && extras.getString(key) != null) {
                params.put(key, extras.getString(key));
            }
        }
        if (loginParams != null) {
            params.putAll(loginParams);
        }
        // The code the activation dialog took goes with the login.
        AccountComponent account = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        if (account.hasValue("activate_code")) {
            params.put(SdkConstants.ApiConstants.activationCodeKey, account.getValue("activate_code"));
        }
        LoginType type = strategy.getType();
        params.remove(SdkConstants.ApiConstants.typeKey);
        params.remove(SdkConstants.ApiConstants.authTypeKey);
        if (type.getLoginType() != -1) {
            params.put(SdkConstants.ApiConstants.typeKey, String.valueOf(type.getLoginType()));
        }
        if (type.getAuthType() != -1) {
            params.put(SdkConstants.ApiConstants.authTypeKey, String.valueOf(type.getAuthType()));
        }
        final Bundle bundle = extras;
        RequestExecutor.execute(params, SdkManager.getInstance().getContext(), new Runnable() {
            @Override
            public void run() {
                sendRequest(REQUEST_LOGIN, params, bundle);
            }
        });
    }

    @Override
    public void onResponse(int code, Map<String, String> params, Bundle extras, boolean success,
            int errorCode, JSONObject response) {
        if (!success) {
            notifyResult(code, false, errorCode, params, response);
            return;
        }
        long appUid = response == null ? 0 : response.optLong("app_uid");
        String appToken = response == null ? null : response.optString("app_token");
        if (appUid <= 0 || TextUtils.isEmpty(appToken)) {
            notifyResult(code, false, 10021010, params, response);
            return;
        }
        // An auto login keeps the way the account first signed in (the extras' type).
        LoginType loginType = SdkConstants.ApiConstants.parseLoginType(params);
        if (extras != null && extras.getString(SdkConstants.ApiConstants.typeKey) != null) {
            Map<String, String> first = new HashMap<>();
            first.put(SdkConstants.ApiConstants.typeKey, extras.getString(SdkConstants.ApiConstants.typeKey));
            if (extras.getString(SdkConstants.ApiConstants.authTypeKey) != null) {
                first.put(SdkConstants.ApiConstants.authTypeKey, extras.getString(SdkConstants.ApiConstants.authTypeKey));
            }
            loginType = SdkConstants.ApiConstants.parseLoginType(first);
        }
        User user = new User(appUid, appToken, loginType);
        if (extras != null) {
            user.setName(extras.getString(SdkConstants.ApiConstants.userNameKey));
        }
        AccountComponent account = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        User kept = account.getUserById(appUid);
        if (kept != null) {
            user.userInfo.addBoundLoginTypes(kept.userInfo.getBoundInfoMap());
            user.userInfo.putUserExtra(kept.userInfo.getUserExtra());
            user.userInfo.setIdentified(kept.userInfo.isIdentified());
        }
        account.setUser(user);
        account.updateUser(user);
        SharedPreferences sp = SdkManager.getInstance().getSharedPreferences(SdkConstants.PrefKeys.lastLoginAccountKey, Activity.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putLong(SdkConstants.PrefKeys.lastLoginIdKey, appUid).apply();
        }
        // A paid purchase that could not be checked before anyone signed in is tried again now.
        Component pay = SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_GOOGLE_PAY);
        if (pay != null) {
            pay.invoke("refreshUnHandledPurchase");
        }
        notifyResult(code, true, 0, params, response);
    }
}
