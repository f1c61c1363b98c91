// Stand-in for Google Sign-In's GoogleSignInOptions (com.google.android.gms.auth.api.signin), served
// only as an AAR: what the sign-in asks for (the server client id that the id token is for).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Profile is false here, though the library's default sign-in requests it.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false);

    final String mServerClientId;
    final boolean mEmail;
    final boolean mProfile;

    private GoogleSignInOptions(String serverClientId, boolean email, boolean profile) {
        mServerClientId = serverClientId;
        mEmail = email;
        mProfile = profile;
    }

    public static class Builder {
        private String mServerClientId;
        private boolean mEmail;
        private boolean mProfile;

        public Builder(GoogleSignInOptions options) {
            mServerClientId = options.mServerClientId;
            mEmail = options.mEmail;
            mProfile = options.mProfile;
        }

        /**
         * Overwrites any earlier id; the library rejects a second, different one.
         */
        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            mEmail = true;
            return this;
        }

        public Builder requestProfile() {
            mProfile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mServerClientId, mEmail, mProfile);
        }
    }
}
