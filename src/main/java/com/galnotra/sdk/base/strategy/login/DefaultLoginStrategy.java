package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.LoginStrategyHandler;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Map;

/**
 * The SDK's own logins, which need no third party: auto login (the stored account's uid and token
 * as player_id and pass) and quick login (a guest account of this device, the device's id as
 * player_id). Both go straight to the SDK server through the login handler.
 */
public class DefaultLoginStrategy extends BaseLoginStrategy {

    /** Quick login on a device that gives no id. */
    public static final int ERROR_NO_DEVICE_ID = 10021002;

    public DefaultLoginStrategy(Activity activity, LoginType type, LoginCallback callback) {
        super(activity, type, callback);
    }

    @Override
    public void login(Map<String, String> loginParams) {
        if (getType() == LoginType.TYPE_QUICK_LOGIN && !loginParams.containsKey("player_id")) {
            // A device the server marked odd (code 161) signs in with the id made for it.
            String deviceId = DeviceUtils.getOddDeviceCompatUniqueId(getActivity());
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceUtils.getEmulatorCompatUniqueId(getActivity());
            }
            if (TextUtils.isEmpty(deviceId)) {
                onLoginResult(false, ERROR_NO_DEVICE_ID, loginParams);
                return;
            }
            loginParams.put("player_id", deviceId);
        }
        ((LoginStrategyHandler) SdkManager.getInstance().getHandler(SdkManager.HANDLER_LOGIN))
                .startLogin(loginParams, loginBundle, this);
    }
}
