/*
 * Performs one email action chosen by the launching intent's ACTION_TYPE: 2 binds the given email
 * to the current account with a code, and 7 requests that a code be sent to the email. onCreate
 * validates the email and, for a bind, the account and the code. Each failed check broadcasts a
 * fixed error code and finishes. The request itself goes to a BindHandler or ForgetPassHandler,
 * and its outcome arrives later at accountCallback or emailCallback, which are registered in
 * onResume after the request has gone out and removed in onDestroy.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.AccountComponent;
import com.galnotra.sdk.BindHandler;
import com.galnotra.sdk.EmailResultHandler;
import com.galnotra.sdk.ForgetPassHandler;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.LoginResultHandler;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.StringUtils;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定邮箱及发送邮箱验证码界面
 */
public class SendEmailCodeActivity extends BaseActivity {

    /**
     * Headless screen that either binds an email with a code or requests an email code. Outcomes
     * go out only through LoginBroadcaster, and each closes the screen.
     */
    public static final String TAG = "SendEmailCodeActivity";
    public String email;
    /**
     * Taken from ACTION_TYPE in onCreate; 0 when the extra is missing.
     */
    public int actionType = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent from = getIntent();
        actionType = from.getIntExtra("ACTION_TYPE", 0);

        email = from.getStringExtra("email");
        // Checked before the switch, so both actions reject an address with no '@' with 10020202.
        if (!StringUtils.containsAtSign(email)) {
            LoginBroadcaster.getInstance().sendLoginError(this, 10020202);
            finish();
            return;
        }

        switch (actionType) {
            case 2:
                String code = from.getStringExtra("code");

                // 检查账号是否已经绑定了email
                User user = ((AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER)).getCurrentUser();
                // An account whose login types already include TYPE_LILITH_LOGIN is refused with
                // 10020203 before the code is looked at.
                if (user != null && user.userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN)) {
                    LoginBroadcaster.getInstance().sendLoginError(this, 10020203);
                    finish();
                    return;
                }

                // The return keeps case 2 from running on into case 7.
                bindEmail(code);
                return;
            case 7:
                sendEmailCode(email);
                return;
        }
    }

    private void bindEmail(String code) {
        // A null or empty code fails with 10020205 without calling the bind handler.
        if (TextUtils.isEmpty(code)) {
            LoginBroadcaster.getInstance().sendLoginError(this, 10020205);
            finish();
            return;
        }
        AccountComponent component = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        User user = component.getCurrentUser();
        // With no current user there is no account to bind to: 10020002 is broadcast.
        if (user == null) {
            LoginBroadcaster.getInstance().sendLoginError(this, 10020002);
            finish();
            return;
        }
        BindHandler handler = (BindHandler) SdkManager.getInstance().getHandler(SdkManager.HANDLER_BIND);
        Map<String, String> params = new HashMap<>();
        // The email is sent as player_id and the code as pass, with the current user's app_uid and
        // app_token identifying the account; type is fixed at "0".
        params.put("player_id", email);
        params.put("type", String.valueOf(0));
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("pass", code);
        params.put("app_token", user.getAppToken());
        handler.bindEmail(params, null);
    }

    private void sendEmailCode(String email) {
        ForgetPassHandler handler = (ForgetPassHandler) SdkManager.getInstance().getHandler(SdkManager.HANDLER_EMAIL_CODE);
        // Only the address and a fixed 0 are passed; this action does not look up a current user.
        handler.requestEmailCode(email, 0);
    }

    /**
     * Login failures are reported with their result code. Email results use
     * errorRes and are reported through the switch broadcasts instead.
     */
    public final LoginResultHandler accountCallback = new LoginResultHandler() {
        @Override
        public void onSuccessDetail(int code, Map<String, String> request, JSONObject responseJson) {
            LoginBroadcaster.getInstance().sendLoginSuccess(SendEmailCodeActivity.this);
            finish();
        }

        @Override
        public void onFailureDetail(int code, Map<String, String> request, JSONObject responseJson) {
            LoginBroadcaster.getInstance().sendLoginError(SendEmailCodeActivity.this, code);
            finish();
        }
    };
    public final EmailResultHandler emailCallback = new EmailResultHandler() {
        @Override
        public void onSuccess(int type, int stringRes, Map<String, String> request, JSONObject responseJson) {
            // stringRes is not used; only the switch-success broadcast goes out.
            LoginBroadcaster.getInstance().sendSwitchSuccess(SendEmailCodeActivity.this);
            finish();
        }

        @Override
        public void onFailure(int type, int errorRes, Map<String, String> request, JSONObject responseJson) {
            LoginBroadcaster.getInstance().sendSwitchError(SendEmailCodeActivity.this, errorRes);
            finish();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Added on every resume but removed only in onDestroy, so the callbacks stay registered
        // while the screen is paused or stopped.
        addLoginResultHandler(accountCallback);
        addEmailResultHandler(emailCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both callbacks are removed here, pairing the additions made in onResume.
        removeLoginResultHandler(accountCallback);
        removeEmailResultHandler(emailCallback);
    }
}
