// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin), served
// only as an AAR: the sign-in intent (it opens SignInHubActivity, the sign-in screen) and
// sign-out calls that complete at once.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context mContext;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        mContext = context;
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(mContext, SignInHubActivity.class).putExtra("server_client_id", mOptions.mServerClientId);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
