// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin), served only
// as an AAR; sign-in can't be had here. The result of a sign-in is "cancelled" (status 12501)
// unless its data came from the sign-in screen (SignInHubActivity, the account the player gave) or
// from signedInResultForTest, which only a test calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String EXTRA_ID = "googleSignInAccount.id";
    private static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN)));
    }

    /** Tests only: the result data of a sign-in to the given account. */
    public static Intent signedInResultForTest(String id, String idToken) {
        return signedInResult(id, idToken);
    }

    static Intent signedInResult(String id, String idToken) {
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_ID_TOKEN, idToken);
    }
}
