// Stand-in for Google Sign-In's sign-in screen (the activity that the sign-in intent opens, declared
// in the manifest): no Google account can be had here, so it closes at once, cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
