package com.galnotra.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Service 22: Twitter's OAuth 1.0a token requests, made through the SDK server (which holds the
 * app's consumer key): a request token for the callback URL setting (request 305), then the access
 * token for the verifier that the authorise page gave back (request 306). Each reply goes, on the
 * main thread, to the LoginCallbacks added to the runtime (SdkManager.addCallback): its data
 * (oauth_token, oauth_token_secret, and user_id with the access token), or its error code.
 */
public class TwitterOAuthService extends BaseHandler {

    public static final int REQUEST_TOKEN = 305;
    public static final int REQUEST_ACCESS_TOKEN = 306;

    public void requestToken() {
        Map<String, String> params = new HashMap<>();
        SdkManager.getInstance().addCommonParams(params);
        params.put("oauth_callback", SdkManager.getInstance().getConfig().getTwitterCallbackUrl());
        sendRequest(REQUEST_TOKEN, params);
    }

    public void requestAccessToken(String verifier, String token, String tokenSecret) {
        Map<String, String> params = new HashMap<>();
        SdkManager.getInstance().addCommonParams(params);
        params.put(SdkConstants.TwitterOAuth.oauthVerifierKey, verifier);
        params.put(SdkConstants.TwitterOAuth.oauthTokenKey, token);
        params.put(SdkConstants.TwitterOAuth.oauthTokenSecretKey, tokenSecret);
        sendRequest(REQUEST_ACCESS_TOKEN, params);
    }

    @Override
    public void onResponse(int code, final Map<String, String> params, Bundle bundle, final boolean success,
            final int errorCode, final JSONObject data) {
        SdkManager.getInstance().getExecutors().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginCallback callback : SdkManager.getInstance().getCallbacks()) {
                    if (success) {
                        callback.onSuccess(params, data == null ? new JSONObject() : data);
                    } else {
                        callback.onFailure(params, errorCode);
                    }
                }
            }
        });
    }
}
