/*
 * Runs Google sign-in as one login strategy. The constructor builds a GoogleSignInClient that asks
 * for an ID token, email and profile, and it registers a lifecycle observer with SdkManager to
 * receive activity results. login merges the caller's parameters, then startSignIn revokes any
 * earlier grant and launches the sign-in intent under REQUEST_CODE_SIGN_IN. The observer turns the
 * returned account into player_id and pass entries in loginParams, plus open id and token in
 * loginBundle, and calls onLoginResult. onLoginResult posts an error dialog on failure before
 * passing the result to the base class, and getLoginInfo returns the same loginParams map.
 */
package com.galnotra.sdk.base.strategy.login.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import com.galnotra.sdk.AsyncUpdater;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.LifecycleObserver;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.abroad.widget.CommonLoginButton;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

public class GoogleLoginStrategy extends BaseLoginStrategy {
    /**
     * Request code passed to startActivityForResult in startSignIn; the observer's
     * onActivityResult ignores any result whose request code differs.
     */
    public static final int REQUEST_CODE_SIGN_IN = 20001;
    public static final int REQUEST_CODE_SIGN_OUT = 20002;

    public static final String TAG = "GoogleLoginStrategy";
    /**
     * Accumulates across calls: login merges caller entries into it and a successful sign-in
     * overwrites player_id and pass, but no key is ever removed.
     */
    public final Map<String, String> loginParams = new HashMap<>();

    /**
     * Stays null when the constructor returns early or option building throws; login checks it and
     * fails with 10026000 instead of signing in.
     */
    public GoogleSignInClient signInClient;
    public GoogleSignInOptions signInOptions;
    public LifecycleObserver activityResultListener = null;

    public GoogleLoginStrategy(Activity activity, LoginType loginType, LoginCallback loginCallback) {
        super(activity, loginType, loginCallback);

        // Without an activity, or without a configured web client id below, no observer is
        // registered and no client is built, so every later login call reports 10026000.
        if (activity == null) {
            return;
        }

        String webClientId = SdkManager.getInstance().getConfig().getGoogleClientId();
        if (TextUtils.isEmpty(webClientId)) {
            return;
        }

        // The observer is keyed by the activity's class name and receives lifecycle and result
        // callbacks from SdkManager; it is the only path by which the sign-in result reaches this
        // strategy.
        this.activityResultListener = new LifecycleObserver(activity.getClass().getName()) {
            @Override
            public void onDestroy() {
                // On destroy the Google session is signed out and access revoked; exceptions are
                // only printed, so the observer is still removed afterwards.
                if (signInClient != null) {
                    try {
                        signInClient.signOut();
                        signInClient.revokeAccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Removing itself stops later destroy or result callbacks from reaching a strategy
                // whose activity is gone.
                if (activityResultListener != null) {
                    SdkManager.getInstance().removeLifecycleObserver(activityResultListener);
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                LLog.d(TAG, "onActivityResult requestCode = " + requestCode);
                if (requestCode == REQUEST_CODE_SIGN_IN) {
                    // The result intent is already delivered, so the task is complete here and
                    // isSuccessful can be checked without waiting.
                    Task<GoogleSignInAccount> signInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                    if (signInAccountTask.isSuccessful()) {
                        try {
                            GoogleSignInAccount signInAccount = signInAccountTask.getResult(ApiException.class);
                            // A successful task that yields no account is reported with code
                            // 10026001.
                            if (signInAccount == null) {
                                GoogleLoginStrategy.this.onLoginResult(false, 10026001, loginParams);
                                return;
                            }

                            String playerId = signInAccount.getId();
                            String idToken = signInAccount.getIdToken();

                            // player_id and pass carry the Google account id and ID token in the
                            // login parameters; the same pair goes into loginBundle under
                            // third-party key names.
                            loginParams.put("player_id", playerId);
                            loginParams.put("pass", idToken);

                            loginBundle.putString("third_party_open_id", playerId);
                            loginBundle.putString("third_party_access_token", idToken);

                            GoogleLoginStrategy.this.onLoginResult(true, 0, loginParams);
                        } catch (ApiException e) {
                            // getResult rethrows the ApiException carried by the task, and its
                            // status code becomes the error code passed on.
                            GoogleLoginStrategy.this.onLoginResult(false, e.getStatusCode(), loginParams);
                            e.printStackTrace();
                        }
                    } else {
                        // For a failed task, getResult rethrows the ApiException it failed with,
                        // so its status code is reported; if getResult returns normally the fixed
                        // code 10026002 is used instead.
                        try {
                            signInAccountTask.getResult(ApiException.class);
                            GoogleLoginStrategy.this.onLoginResult(false, 10026002, loginParams);
                        } catch (ApiException e) {
                            e.printStackTrace();
                            GoogleLoginStrategy.this.onLoginResult(false, e.getStatusCode(), loginParams);
                        }
                    }
                }
            }
        };
        // Registered before the client is built, so the observer exists even if building the
        // options below throws and signInClient stays null.
        SdkManager.getInstance().addLifecycleObserver(this.activityResultListener, AsyncUpdater.TYPE_CURRENT_THREAD_SYNC);

        try {
            // requestIdToken ties the token to the configured web client id; that token is what
            // ends up in loginParams under pass.
            this.signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(webClientId)
                    .requestEmail()
                    .requestProfile()
                    .build();
            this.signInClient = GoogleSignIn.getClient(activity, this.signInOptions);
        } catch (Exception e) {
            LLog.e(TAG, "GoogleLoginStrategy: " + e.getMessage(), e);
        }
    }

    private void startSignIn(final Activity activity) {
        try {
            // The sign-in screen opens only once revokeAccess completes, whatever its outcome,
            // since the listener never inspects the task; binding the listener to getActivity()
            // makes the Tasks API drop it when that activity stops.
            signInClient.revokeAccess().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Intent signInIntent = signInClient.getSignInIntent();
                    activity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
                }
            });
        } catch (Exception e) {
            // If revokeAccess throws synchronously, the sign-in intent is launched at once without
            // the revoke.
            e.printStackTrace();

            Intent signInIntent = signInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
        }
    }

    @Override
    public View createLoginButton(int buttonTheme) {
        Activity activity = this.getActivity();
        if (activity == null) {
            return null;
        }

        // Builds a wrap-content button with the Google logo background, title and gray text;
        // callers get null instead when no activity is attached.
        CommonLoginButton commonLoginButton = new CommonLoginButton(activity);
        commonLoginButton.setBackgroundResource(R.drawable.lilith_sdk_abroad_google_logo);
        commonLoginButton.setText(R.string.lilith_sdk_google_login_title);
        commonLoginButton.setTextColor(activity.getResources().getColor(R.color.lilith_sdk_abroad_font_gray));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        commonLoginButton.setLayoutParams(layoutParams);
        return commonLoginButton;
    }

    @Override
    public void login(Map<String, String> loginParams) {
        // A null map is allowed and leaves the stored parameters as they were.
        if (loginParams != null) {
            this.loginParams.putAll(loginParams);
        }

        Activity activity = this.getActivity();
        if (activity == null) {
            // A missing activity and a missing client share the code 10026000, so the code alone
            // does not tell them apart.
            onLoginResult(false, 10026000, this.loginParams);
            return;
        }

        if (signInClient == null) {
            onLoginResult(false, 10026000, this.loginParams);
            return;
        }

        startSignIn(activity);
    }

    @Override
    public void onLoginResult(final boolean success, final int errorCode, Map<String, String> loginParams) {
        // Error UI appears only for failures while showError is set; posting to the main looper
        // allows calls from any thread and means super.onLoginResult below runs before the dialog
        // appears.
        if (!success && showError) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // -22 gets a Google-specific message, -20 shows nothing, 12006 formats the
                        // bound-account message with the login name in both slots, and any other
                        // code uses the generic error dialog for that code.
                        switch (errorCode) {
                            case -22:
                                CommonWidgetUtils.showCommonError(activity, errorCode, activity.getString(R.string.lilith_sdk_login_google_not_valid));
                                break;

                            case -20:
                                break;

                            case 12006:
                                String loginName = getLoginName();
                                String message = activity.getString(R.string.lilith_sdk_abroad_err_login_bound, loginName, loginName);
                                CommonWidgetUtils.showCommonError(activity, errorCode, message);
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
    }

    @Override
    public Map<String, String> getLoginInfo() {
        return this.loginParams;
    }

    @Override
    public String getLoginName() {
        // Uses the Google login name resource while an activity is attached, otherwise falls back
        // to the base class name.
        Activity activity = this.getActivity();
        if (activity != null) {
            return activity.getResources().getString(R.string.lilith_sdk_google_login_name);
        } else {
            return super.getLoginName();
        }
    }
}
