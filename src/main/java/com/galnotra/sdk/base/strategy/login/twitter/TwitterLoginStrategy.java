/*
 * Runs a three-legged OAuth login through the Twitter service and also shares text or an image for
 * the host activity. login registers authCallback and requests a request token. A reply without
 * user_id opens AuthWebActivity on the authenticate page. The verifier from its callback URL,
 * together with the saved request token secret, is then exchanged for an access token, and the
 * reply carrying user_id completes the login. A LifecycleObserver tied to the host activity's
 * class receives onActivityResult for the auth page and the image picker, plus onResume to report
 * share success. Results go to onLoginResult or to the ResultCallback given to doAction.
 */
package com.galnotra.sdk.base.strategy.login.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.galnotra.sdk.AsyncUpdater;

import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.LifecycleObserver;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.TwitterOAuthService;
import com.galnotra.sdk.TwitterShare;
import com.galnotra.sdk.BitmapUtils;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TwitterLoginStrategy extends BaseLoginStrategy {

    public static final String TAG = "TwitterLoginStrategy";

    public Activity hostActivity;

    /**
     * 登录信息
     */
    public final Map<String, String> loginInfo = new HashMap<>();

    public ResultCallback resultCallback;

    /**
     * Saved by handleShare so the picker path can share the same text once an image is chosen.
     */
    public String shareText;

    /**
     * 标记是否处于分享中
     */
    public boolean isSharing = false;

    /**
     * 为true时，下一次onResume不回调分享结果
     */
    public boolean ignoreNextResume = true;


    /**
     * 用于接收宿主Activity的onActivityResult及生命周期回调
     */
    public LifecycleObserver activityResultHandler = null;

    /**
     * 请求token时返回的oauth_token_secret，用于获取access token
     */
    public String requestTokenSecret = "";

    /**
     * twitter服务
     */
    public TwitterOAuthService twitterService = null;


    /**
     * Both the request-token reply and the access-token reply arrive on this one callback. The
     * presence of user_id tells them apart.
     */
    public final com.galnotra.sdk.LoginCallback authCallback = new com.galnotra.sdk.LoginCallback() {

        @Override
        public void onSuccess(Map<String, String> parameters, JSONObject data) {
            try {
                dismissLoadingDialog();
                if (data.has("user_id")) {
                    String token = data.optString("oauth_token");
                    String twitterLoginId = data.optString("user_id");
                    String tokenSecret = data.optString("oauth_token_secret");

                    loginInfo.put("player_id", twitterLoginId);
                    // The token and secret are joined with |_|. For example, token abc and secret
                    // xyz become abc|_|xyz.
                    loginInfo.put("pass", token + "|_|" + tokenSecret);

                    // 设置第三方登录平台用户id
                    loginBundle.putString("third_party_open_id", twitterLoginId);
                    // access_token和token_secret用|_|分隔
                    loginBundle.putString("third_party_access_token", token + "|_|" + tokenSecret);

                    // The callback is removed before reporting, so later service replies do not
                    // reach this strategy.
                    SdkManager.getInstance().removeCallback(this);
                    onLoginResult(true, 0, loginInfo);
                } else {
                    // Extract oauth_token and oauth_token_secret from response
                    String authToken = data.optString("oauth_token");
                    // The access token request needs the request token secret, and
                    // onActivityResult requires it to be non-empty.
                    requestTokenSecret = data.optString("oauth_token_secret");

                    // Builds the authenticate URL followed by ?oauth_token= and the request token.
                    String queryString = String.format("%s?%s=%s", SdkManager.getInstance().getConfig().getTwitterAuthenticateUrl(), "oauth_token", authToken);
                    // The empty title means no EXTRA_TITLE is sent to the page.
                    startAuthActivity(hostActivity, queryString, "");
                }
            } catch (Exception e) {
                // An exception is only printed here; onLoginResult is not called on this path.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Map<String, String> parameters, int err) {
            dismissLoadingDialog();
            // Removed as after success, so later service replies do not reach this strategy.
            SdkManager.getInstance().removeCallback(this);
            onLoginResult(false, err, loginInfo);
        }
    };

    public TwitterLoginStrategy(Activity caller, LoginType loginType, LoginCallback loginCallback) {
        super(caller, loginType, loginCallback);
        this.hostActivity = caller;
        this.isSharing = false;
        // The Twitter OAuth service is looked up from SdkManager once and reused for both token
        // requests.
        this.twitterService = (TwitterOAuthService) SdkManager.getInstance().getService(SdkManager.SERVICE_TWITTER_OAUTH);
        if (caller != null) {
            // The observer is keyed on the caller's class name and only exists when a caller is
            // given.
            activityResultHandler = new LifecycleObserver(caller.getClass().getName()) {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // 授权页面返回的结果
                    if (requestCode == REQUEST_CODE_AUTH) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            // A cancelled page, from the back button or a missing URL, is reported
                            // as failure -20.
                            onLoginResult(false, -20, loginInfo);
                        } else if (resultCode == Activity.RESULT_OK) {
                            Log.e(TAG, "onActivityResult: OK");
                            if (data.hasExtra(AuthWebActivity.EXTRA_CALLBACK)) {
                                String callbackUrl = data.getStringExtra(AuthWebActivity.EXTRA_CALLBACK);
                                LLog.d(TAG, "callbackUrl received");
                                Uri uri = Uri.parse(callbackUrl);
                                // 获取的链接中必须同时含有oauth_verifier和oauth_token，
                                // 否则参数不完整，无法进行后续操作
                                if (uri.getQueryParameterNames().contains("oauth_verifier")
                                        && uri.getQueryParameterNames().contains("oauth_token")
                                        && !TextUtils.isEmpty(TwitterLoginStrategy.this.requestTokenSecret)) {
                                    String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                                    String oauthToken = uri.getQueryParameter("oauth_token");

                                    // Registered again because startAuthActivity removed it
                                    // before opening the page.
                                    SdkManager.getInstance().addCallback(authCallback);
                                    twitterService.requestAccessToken(oauthVerifier, oauthToken, TwitterLoginStrategy.this.requestTokenSecret);
                                } else {
                                    // Failure 10026300 is used when the callback URL lacks
                                    // oauth_verifier or oauth_token, or when no request token
                                    // secret was saved.
                                    onLoginResult(false, 10026300, loginInfo);
                                }
                            } else {
                                // Failure 10026301 is used when RESULT_OK came back without a
                                // callback URL extra.
                                onLoginResult(false, 10026301, loginInfo);
                            }
                        }
                    }
                    // 相册返回
                    else if (requestCode == REQUEST_CODE_SHARE) {
                        // A null result from the picker counts as a failed share with code -1.
                        if (data != null) {
                            Uri uri = data.getData();
                            // The picked image is turned into a file path and shared with the text
                            // saved in handleShare. The resume that follows this result comes
                            // before the share, so it is not reported.
                            ignoreNextResume = true;
                            // The picked content URI is converted to a file path, since
                            // shareTextAndFile takes a path.
                            String filePath = BitmapUtils.getPathFromUri(getActivity(), uri);
                            shareTextAndFile(getActivity(), shareText, filePath);
                        } else {
                            resultCallback.onResult(false, -1, null);
                        }
                    }
                    super.onActivityResult(requestCode, resultCode, data);
                }

                @Override
                public void onResume() {
                    // 分享中且未忽略本次onResume时，回调分享成功（只回调一次）
                    if (isSharing && !ignoreNextResume) {
                        isSharing = false;
                        resultCallback.onResult(true, 0, null);
                    }
                    // Every resume clears the flag, so only the single resume right after the
                    // picker result is skipped.
                    ignoreNextResume = false;
                }

                @Override
                public void onDestroy() {
                    // The observer unregisters itself when the host activity is destroyed.
                    if (activityResultHandler != null)
                        SdkManager.getInstance().removeLifecycleObserver(activityResultHandler);
                }
            };
        }
        SdkManager.getInstance().addLifecycleObserver(activityResultHandler, AsyncUpdater.TYPE_CURRENT_THREAD_SYNC);
    }

    @Override
    public View createLoginButton(int itemId) {
        // No login button is provided, so null is always returned.
        getActivity();
        return null;
    }

    /**
     * 返回第三方登录名字
     */
    @Override
    public String getLoginName() {
        Activity activity = getActivity();
        if (activity != null) {
            // The localized name needs an activity. Without one, the base class name is used.
            return activity.getResources().getString(R.string.lilith_sdk_twitter_login_name);
        } else {
            return super.getLoginName();
        }
    }

    @Override
    public void login(Map<String, String> params) {
        if (params != null) {
            // Caller params are merged into loginInfo, and keys with the same name are
            // overwritten.
            loginInfo.putAll(params);
        }
        if (getActivity() == null) {
            // A missing activity fails at once with -1, before any network request is made.
            onLoginResult(false, -1, loginInfo);
        } else {
            showLoadingDialog(hostActivity, hostActivity.getString(R.string.lilith_sdk_abroad_connecting));
            // The callback is registered before requestToken so the reply is not missed.
            SdkManager.getInstance().addCallback(authCallback);
            twitterService.requestToken();
        }
    }

    @Override
    public void onLoginResult(final boolean success, final int errorCode, Map<String, String> loginInfo) {
        // The observer is removed on every result, so no later activity result or resume is
        // handled by this strategy.
        if (activityResultHandler != null)
            SdkManager.getInstance().removeLifecycleObserver(activityResultHandler);

        // 登录失败弹出失败对话框
        if (!success && showError) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        CommonWidgetUtils.showCommonError(activity, errorCode);
                    }
                }
            });
        }

        super.onLoginResult(success, errorCode, loginInfo);
    }

    /**
     * 启动授权页面
     *
     * @param activity 启动该Activity的Activty，用于获取返回结果
     * @param url      打开的链接
     * @param title    标题
     */
    public void startAuthActivity(Activity activity, String url, String title) {
        // An empty URL or null activity does nothing, and no result is reported.
        if (!TextUtils.isEmpty(url) && activity != null) {
            Intent intent = new Intent(activity, AuthWebActivity.class);
            intent.putExtra(AuthWebActivity.EXTRA_URL, url);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra(AuthWebActivity.EXTRA_TITLE, title);
            }
            // authCallback is removed while the page is open. onActivityResult registers it again
            // before the access-token request.
            SdkManager.getInstance().removeCallback(authCallback);

            // REQUEST_CODE_AUTH routes the page's result to the auth branch of the observer.
            activity.startActivityForResult(intent, REQUEST_CODE_AUTH);
        }
    }

    @Override
    public Map<String, String> getLoginInfo() {
        return loginInfo;
    }

    private void shareTextAndFile(Context context, String text, String filePath) {
        // isSharing is set before the share, so the resume after returning reports success. A
        // share that cannot start reports failure -1 at once.
        isSharing = true;
        if (!TwitterShare.getInstance().shareImage(context, text, filePath)) {
            resultCallback.onResult(false, -1, null);
        }
    }

    private void handleShare(int actionId, Bundle shareData) {
        isSharing = false;

        // Action 10 shares text with an image. Without an image path, the picker opens and the
        // flow continues in onActivityResult under REQUEST_CODE_SHARE.
        if (actionId == 10) {
            shareText = shareData.getString("share_text");
            String filePath = shareData.getString("share_file_path");
            if (filePath == null || filePath.length() == 0) {
                BitmapUtils.pickImage(getActivity(), REQUEST_CODE_SHARE);
            } else {
                shareTextAndFile(getActivity(), shareText, filePath);
            }
        } else {
            // Any other action reaching here, which is 11 from doAction, shares the text alone.
            String shareContent = shareData.getString("share_text");
            isSharing = true;
            if (!TwitterShare.getInstance().shareText(getActivity(), shareContent)) {
                resultCallback.onResult(false, -1, null);
            }
        }
    }

    @Override
    public void doAction(int actionId, Bundle shareData, ResultCallback callback) {
        // The callback is stored first, because the share paths report through it later. Actions
        // 10 and 11 share, and any other action fails with -1.
        this.resultCallback = callback;
        switch (actionId) {
            case 11:
            case 10:
                handleShare(actionId, shareData);
                break;
            default:
                if (callback != null) {
                    callback.onResult(false, -1, null);
                }
                break;
        }
    }

    /**
     * These request codes separate the auth page result from the image picker result in the
     * observer.
     */
    public static final int REQUEST_CODE_AUTH = 50001;

    public static final int REQUEST_CODE_SHARE = 50010;
}
