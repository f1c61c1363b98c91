// Stand-in for the TikTok app's authorisation screen, which the TikTok open SDK's authorize opens
// (the app isn't here): the player gives the TikTok account to authorise as (standin.SignInScreen),
// and the caller's entry activity gets an auth code made from it; backing out answers it cancelled.
package com.bytedance.sdk.open.tiktok.api;

import android.content.ComponentName;
import android.content.Intent;

import standin.SignInScreen;

public class AuthorizeActivity extends SignInScreen {
    /** The entry activity that gets the answer (a ComponentName). */
    public static final String EXTRA_CALLER = "tiktok.caller";

    @Override
    protected void signedIn(String account) {
        answer(TikTokOpenApi.responseIntent("auth." + account, 0));
    }

    @Override
    protected void cancelled() {
        answer(TikTokOpenApi.responseIntent(null, TikTokOpenApi.ERROR_CANCEL));
    }

    private void answer(Intent response) {
        startActivity(response.setComponent((ComponentName) getIntent().getParcelableExtra(EXTRA_CALLER)));
    }
}
