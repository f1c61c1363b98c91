// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin), served
// only as an AAR: the sign-in intent (which no Google app answers here) and sign-out calls that
// complete at once.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("server_client_id", mOptions.mServerClientId);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
