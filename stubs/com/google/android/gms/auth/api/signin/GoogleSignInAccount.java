// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin), served
// only as an AAR: the signed-in account's id and id token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mId;
    private final String mIdToken;

    GoogleSignInAccount(String id, String idToken) {
        mId = id;
        mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
