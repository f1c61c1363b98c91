/*
 * Drives a silent login with the last saved account when the activity opens. onCreate looks up the
 * user behind the stored last-login ID, shows a loading dialog that cannot be cancelled, and
 * subscribes versionCallback to the version checker. A version result, run on the UI thread, goes
 * through the EULA version test and, when no user was found, an optional activation-code dialog.
 * Only then does doAutoLogin build credentials and start an auto-login strategy. loginCallback is
 * registered before the strategy starts; it hands the task to handleLoginTask and then calls
 * onLoginSuccess or onLoginFail, and subclasses steer the flow by overriding those hooks.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.AccountComponent;
import com.galnotra.sdk.AsyncUpdater;
import com.galnotra.sdk.ActivationCodeDialog;
import com.galnotra.sdk.BaseDialog;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.FeatureSwitch;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.MaintenanceChecker;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.ResponseHandler;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.SessionNotifier;
import com.galnotra.sdk.SharedPrefs;
import com.galnotra.sdk.VersionChecker;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class CommonAutoLoginActivity extends BaseActivity {
    public final String tag = "CommonAutoLoginActivity";
    public LoadingDialog loadingDialog;
    /**
     * Filled in onCreate from the last-login ID; it stays null when no ID is stored, which sends
     * doAutoLogin down its no-account path.
     */
    public User currentUser;
    /**
     * Replaced on every doAutoLogin attempt that gets as far as creating a strategy.
     */
    public BaseLoginStrategy loginStrategy;

    /**
     * Registered with the version checker in onCreate; both outcomes post their follow-up work to
     * the UI thread, where dialogs are shown and the login is started.
     */
    public final VersionChecker.VersionCheckListener versionCallback = new VersionChecker.VersionCheckListener() {
        @Override
        public void onSuccess(final VersionChecker.CheckResult checkResult) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkEulaVersion(checkResult);
                }
            });
        }

        @Override
        public void onError(final int code, final String message) {
            // This dismiss runs on the calling thread, before the retry is posted.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A -1 code paired with the "STATE_PROCESSING" message is only logged and
                    // starts no retry; every other error retries the login.
                    if (-1 == code && "STATE_PROCESSING".equals(message)) {
                        LLog.e(tag, "check STATE_PROCESSING");
                    } else {
                        retryLogin(code, message);
                    }
                }
            });
        }
    };

    /**
     * Restarts auto-login with no extra parameters; the code and message are not passed on.
     */
    private void retryLogin(int retCode, String retMsg) {
        doAutoLogin(null);
    }

    private void showActivationDialog(VersionChecker.CheckResult checkResult) {
        // Activation is offered only when no saved account was found and the server asks for a
        // code; otherwise the login starts at once.
        if (currentUser == null && checkResult != null && checkResult.isActivateCode()) {
            String url = checkResult.getQueryActivateCodeUrl();
            AccountComponent accountComponent = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
            // A non-empty URL is stored under "activate_url"; an empty one removes any earlier
            // value so a stale URL is not left behind.
            if (!TextUtils.isEmpty(url)) {
                accountComponent.setValue("activate_url", url);
            } else {
                accountComponent.removeValue("activate_url");
            }
            // Pressing a dialog button starts the login; which button was pressed is not checked.
            ActivationCodeDialog dialog = new ActivationCodeDialog(this, new BaseDialog.ButtonClickListener() {
                @Override
                public void onClick(BaseDialog dialog, int which) {
                    dialog.dismiss();
                    doAutoLogin(null);
                }
            });
            dialog.show();
        } else {
            doAutoLogin(null);
        }
    }

    /**
     * Loading is dismissed first on every path, so it is gone before the activation dialog or a
     * new login begins.
     */
    private void checkEulaVersion(VersionChecker.CheckResult checkResult) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (checkResult != null) {
            LLog.reportTraceLog("report_get_version", "", checkResult.toString());
            // Falls back to -1 when no EULA version was saved, and the tag on the next line falls
            // back to 0.
            long localEulaVersion = SdkManager.getInstance().getSharedPreferences(SdkConstants.PrefKeys.versionNotifyKey, Context.MODE_PRIVATE).getLong("eula_version", -1);
            long localVersionTag = SharedPrefs.getLong("IS_SHOWED_PROTOCOL_TAG", 0);
            long svrCallVersion = checkResult.getEulaVersion();
            LLog.e(tag, "getEulaVersion() " + svrCallVersion + "localVersionTag " + localVersionTag);
            // Proceeds when the server version is unknown (-1), is not newer than either local
            // record, or when shouldShowTermView accepts it. Example: server 5, tag 3 and saved 4
            // fail the first three tests, but the default shouldShowTermView still lets the check
            // through. If every test fails, nothing more happens and the loading dialog is already
            // gone.
            if (svrCallVersion <= localVersionTag || svrCallVersion == -1 || svrCallVersion <= localEulaVersion || shouldShowTermView(svrCallVersion)) {
                showActivationDialog(checkResult);
            }
        } else {
            // A missing result is handled like a version error and retries the login.
            retryLogin(10021000, null);
        }
    }

    /**
     * Hook for giving the strategy a callback; the default passes null into createLoginStrategy.
     */
    public BaseLoginStrategy.LoginCallback getLoginCallback() {
        return null;
    }

    /**
     * The base version only hides loading; params and data are null when the failure comes from
     * doAutoLogin itself.
     */
    public void onLoginFail(int errCode, Map<String, String> params, JSONObject data) {
        LLog.d(tag, "onLoginFail, errCode =" + errCode);
        dismissLoading();
    }

    public void beforeLogin(User user) {
        LLog.d(tag, "beforeLogin...");
    }

    /**
     * extraParams are merged into the login params after player_id and pass, so a key with the
     * same name replaces them; they never reach the extras bundle. Failure codes: 10020003 means
     * no strategy, 10020001 an exception, 10020002 no saved account.
     */
    public void doAutoLogin(HashMap<String, String> extraParams) {
        int errCode;
        if (currentUser != null) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("player_id", "" + currentUser.getAppUid());
                params.put("pass", currentUser.getAppToken());

                Bundle extras = new Bundle();
                LoginType loginType = currentUser.getLoginType();
                if (loginType != null) {
                    // -1 marks an unset type, which is left out of extras instead of being sent as
                    // "-1".
                    if (loginType.getLoginType() != -1) {
                        extras.putString("type", loginType.getLoginType() + "");
                    }
                    if (loginType.getAuthType() != -1) {
                        extras.putString("auth_type", loginType.getAuthType() + "");
                    }
                }
                extras.putString("user_name", currentUser.getName());
                extras.putString("player_id", currentUser.getAppUid() + "");
                if (extraParams != null) {
                    params.putAll(extraParams);
                }

                loginStrategy = FeatureSwitch.getInstance().createLoginStrategy(this, LoginType.TYPE_AUTO_LOGIN, getLoginCallback());
                if (loginStrategy == null) {
                    onLoginFail(10020003, null, null);
                    return;
                }

                // Runs only after a strategy exists, so it is never called for the 10020003
                // failure.
                beforeLogin(currentUser);

                // The response handler is registered before startLogin is called.
                registerLoginTask(loginCallback, AsyncUpdater.TYPE_MAIN_THREAD_ASYNC);
                loginStrategy.setLoginInfo(params).startLogin(extras);

                return;
            } catch (Exception e) {
                LLog.w(tag, "doAutoLogin:", e);
                errCode = 10020001;
            }
        } else {
            // With no saved account a subclass can stop the attempt; returning false ends without
            // calling onLoginFail, so loading is not dismissed here.
            if (!allowAutoLogin()) {
                return;
            }
            errCode = 10020002;
        }
        onLoginFail(errCode, null, null);
    }

    public boolean allowAutoLogin() {
        return true;
    }

    public void onLoginSuccess(Map<String, String> params) {
        LLog.d(tag, "onLoginSuccess...");
        dismissLoading();
    }

    /**
     * Last test in checkEulaVersion; returning false when the other tests also fail halts the
     * flow.
     */
    public boolean shouldShowTermView(long svrCallVersion) {
        LLog.d(tag, "svrCallVersionShouldShowTermView");
        return true;
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * MaintenanceChecker chooses the branch: the server's answer (onResponse) comes as a normal
     * response and is the login's success, a failure (onFailure) that is no maintenance notice is
     * the login's failure. Both hand the task to handleLoginTask before the subclass hook runs.
     */
    public final ResponseHandler loginCallback = new MaintenanceChecker(this) {
        // On a normal response the task is handled first, and only then does the success hook run.
        @Override
        public void onNormalResponse(int errCode, Map<String, String> params, JSONObject data) {
            dispatchLoginTaskStart(CommonAutoLoginActivity.this, loginCallback);
            onLoginSuccess(params);
        }

        // On failure the task is handled, then onLoginFail receives the server's code and payload.
        @Override
        public void onMaintenanceBypassed(int errCode, Map<String, String> params, JSONObject data) {
            dispatchLoginTask(CommonAutoLoginActivity.this, loginCallback);
            onLoginFail(errCode, params, data);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate, so the flag is already set when the base class's
        // onCreate runs.
        setTransparent(true);

        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = SdkManager.getInstance().getSharedPreferences(SdkConstants.PrefKeys.lastLoginAccountKey, Context.MODE_PRIVATE);
        // Without a stored ID, currentUser stays null and the flow goes to activation or the
        // no-account failure.
        if (sharedPreferences != null && sharedPreferences.contains("last_login_ID")) {
            long lastLoginID = sharedPreferences.getLong("last_login_ID", 0);
            SessionNotifier sessionNotifier = (SessionNotifier) SdkManager.getInstance().getManager(ManagerCenter.COMPONENT_USER);
            currentUser = sessionNotifier.getUserById(lastLoginID);
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(this, true);
        // The resource name depends on the SDK's abroad setting; an empty result skips the message
        // and hides the indicator.
        String prgMsg = CommonWidgetUtils.getStringResource(this, SdkManager.getInstance().isAbroad(), "lilith_sdk_abroad_connecting", "lilith_sdk_domestic_loading");
        if (!TextUtils.isEmpty(prgMsg)) {
            loadingDialog.setMessage(prgMsg);
        } else {
            loadingDialog.setIndicatorVisibility(View.GONE);
        }
        // Together with the empty onBackPressed, this keeps the user on the screen while the check
        // and login run.
        loadingDialog.setCancelable(false);

        if (!isFinishing()) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        // Subscribed after the loading dialog is shown; the version result is what moves the flow
        // on.
        VersionChecker versionChecker = (VersionChecker) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_VERSION_CHECKER);
        versionChecker.addListener(versionCallback);
    }

    /**
     * Left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 retries the login on OK and closes the activity on cancel; other request
        // codes and results are ignored.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                doAutoLogin(null);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * These static bridges let other classes reach the private retryLogin, checkEulaVersion and
     * handleLoginTask.
     */
    public static void callRetryLogin(CommonAutoLoginActivity activity, int code, String message) {
        activity.retryLogin(code, message);
    }

    public static void dispatchEulaCheck(CommonAutoLoginActivity activity, VersionChecker.CheckResult result) {
        activity.checkEulaVersion(result);
    }

    /**
     * Both dispatch helpers make the same call to handleLoginTask.
     */
    public static void dispatchLoginTaskStart(CommonAutoLoginActivity activity, AsyncUpdater callBack) {
        activity.handleLoginTask(callBack);
    }

    public static void dispatchLoginTask(CommonAutoLoginActivity activity, AsyncUpdater callBack) {
        activity.handleLoginTask(callBack);
    }
}
