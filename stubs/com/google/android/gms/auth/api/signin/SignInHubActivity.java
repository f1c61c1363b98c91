// Stand-in for Google Sign-In's sign-in screen (the activity that the sign-in intent opens, declared
// in the manifest): no Google account can be had here, so the player gives the account to sign in
// as (standin.SignInScreen); its id is that account and its id token is made from it and the server
// client id asked for. Backing out answers "cancelled".
package com.google.android.gms.auth.api.signin;

import standin.SignInScreen;

public class SignInHubActivity extends SignInScreen {

    @Override
    protected void signedIn(String account) {
        String idToken = "id-token." + account + "." + getIntent().getStringExtra("server_client_id");
        setResult(RESULT_OK, GoogleSignIn.signedInResult(account, idToken));
    }

    @Override
    protected void cancelled() {
        setResult(RESULT_CANCELED);
    }
}
