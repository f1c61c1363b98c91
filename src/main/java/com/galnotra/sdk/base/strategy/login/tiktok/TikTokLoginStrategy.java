/*
 * Runs TikTok authorization as a login strategy whose result arrives by broadcast rather than by
 * activity result. login stores the caller's parameters, registers an inner receiver for an action
 * made of the package name plus tiktok_access_token, and asks the TikTok API to authorize with the
 * user.info.basic scope and a local entry activity under the package. When a matching broadcast
 * arrives, the receiver records the auth code and reports success or the broadcast's error code.
 * onLoginResult shows any error, forwards the result to the base class and unregisters the
 * receiver.
 */
package com.galnotra.sdk.base.strategy.login.tiktok;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ToastBuilder;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

public class TikTokLoginStrategy extends BaseLoginStrategy {

    public static final String TAG = "TikTokLoginStrategy";

    public Context context;
    /**
     * Set only in login; until then registerReceiver and unregisterReceiver do nothing because
     * they check it for null.
     */
    public Activity activity;
    public TikTokAccessTokenReceiver accessTokenReceiver;

    public final Map<String, String> loginParams = new HashMap<>();

    public TikTokLoginStrategy(Activity activity, LoginType loginType, LoginCallback loginCallback) {
        super(activity, loginType, loginCallback);
        this.context = activity;
    }

    private void registerReceiver() {
        if (activity != null) {
            accessTokenReceiver = new TikTokAccessTokenReceiver();
            IntentFilter filter = new IntentFilter();
            // No separator is added: for package com.example.game the action is
            // com.example.gametiktok_access_token, and onReceive compares against the same string.
            filter.addAction(context.getPackageName() + "tiktok_access_token");
            // On API 33 and up the receiver is registered as not exported, so only broadcasts sent
            // from within this app are delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(accessTokenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(accessTokenReceiver, filter);
            }
        }
    }

    private void unregisterReceiver() {
        if (activity != null && accessTokenReceiver != null) {
            activity.unregisterReceiver(accessTokenReceiver);
        }
    }

    @Override
    public View createLoginButton(int buttonTheme) {
        // No button is built for TikTok; this always returns null.
        return null;
    }

    @Override
    public void login(Map<String, String> loginParams) {
        if (loginParams != null) {
            this.loginParams.putAll(loginParams);
        }

        activity = this.getActivity();
        if (activity == null) {
            // Without an activity nothing is registered and the failure code -1 is reported.
            onLoginResult(false, -1, this.loginParams);
            return;
        }

        registerReceiver();

        // 授权
        TikTokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(getActivity());
        Authorization.Request request = new Authorization.Request();
        request.scope = "user.info.basic";
        // state is the fixed value 1; callerLocalEntry names the entry activity inside this
        // package that the TikTok SDK returns to.
        request.state = "1";
        request.callerLocalEntry = getActivity().getPackageName() + ".tiktokapi.TikTokEntryActivity";
        tiktokOpenApi.authorize(request);
    }

    @Override
    public void onLoginResult(final boolean success, final int errorCode, Map<String, String> loginParams) {
        if (!success && showError) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // For 12006 a toast with the bound-account message is shown and control
                        // falls into the -20 case, so the generic dialog is skipped; -20 shows
                        // nothing and other codes get the generic dialog.
                        switch (errorCode) {
                            case 12006:
                                String loginName = getLoginName();
                                String message = activity.getString(R.string.lilith_sdk_abroad_err_login_bound, loginName, loginName);
                                ToastBuilder.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            case -20:
                                break;

                            default:
                                CommonWidgetUtils.showCommonError(activity, errorCode);
                                break;
                        }
                    }
                }
            });
        }

        super.onLoginResult(success, errorCode, loginParams);
        // Unregistering after every result, success or failure, means a later broadcast for the
        // same login is not received.
        unregisterReceiver();
    }

    public class TikTokAccessTokenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().contentEquals(context.getPackageName() + "tiktok_access_token")) {
                // On success the auth code, not a token, is sent as pass; the fixed player_id
                // tiktok and the code are mirrored into loginBundle.
                boolean success = intent.getBooleanExtra("success", false);
                if (success) {
                    String authCode = intent.getStringExtra("authcode");
                    loginParams.put("player_id", "tiktok");
                    loginParams.put("pass", authCode);
                    loginBundle.putString("player_id", "tiktok");
                    loginBundle.putString("pass", authCode);
                    onLoginResult(true, 0, loginParams);
                } else {
                    // A failure broadcast with errcode 0 or no errcode reports nothing, so the
                    // receiver stays registered and the login stays pending.
                    int error = intent.getIntExtra("errcode", 0);
                    if (error != 0) {
                        onLoginResult(false, error, loginParams);
                    }
                }
            }
        }
    }
}
