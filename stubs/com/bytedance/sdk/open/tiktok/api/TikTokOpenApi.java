// Stand-in for the TikTok open SDK's TikTokOpenApi (com.bytedance.sdk.open.tiktok.api), served only
// as an AAR; no TikTok app is here to ask. authorize opens AuthorizeActivity, the TikTok app's
// authorisation screen, which answers the caller's entry activity (callerLocalEntry, a class name in
// the app's package) with an auth code made from the account the player gives, or cancelled;
// handleIntent reads such an intent back into an Authorization.Response. A test's own intent
// (authorizedIntentForTest) carries the auth code it gives.
package com.bytedance.sdk.open.tiktok.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;

public class TikTokOpenApi {
    static final int ERROR_CANCEL = -2;
    private static final String EXTRA_AUTH_CODE = "tiktok.authCode";
    private static final String EXTRA_ERROR_CODE = "tiktok.errorCode";

    private final Activity mActivity;
    private final String mClientKey;

    public TikTokOpenApi(Activity activity, String clientKey) {
        mActivity = activity;
        mClientKey = clientKey;
    }

    /** Tests only: the intent that brings the app's entry activity an authorization with this code. */
    public static Intent authorizedIntentForTest(String authCode) {
        return responseIntent(authCode, 0);
    }

    static Intent responseIntent(String authCode, int errorCode) {
        return new Intent().putExtra(EXTRA_AUTH_CODE, authCode).putExtra(EXTRA_ERROR_CODE, errorCode);
    }

    public boolean authorize(Authorization.Request request) {
        if (mClientKey == null || mClientKey.isEmpty() || request.callerLocalEntry == null) {
            return false;
        }
        mActivity.startActivity(new Intent(mActivity, AuthorizeActivity.class)
                .putExtra(AuthorizeActivity.EXTRA_CALLER, new ComponentName(mActivity.getPackageName(), request.callerLocalEntry)));
        return true;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        Authorization.Response response = new Authorization.Response();
        response.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, ERROR_CANCEL);
        handler.onResp(response);
        return true;
    }
}
