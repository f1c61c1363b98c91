package standin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Not a library: the screen that the sign-in stand-ins show where the service's own would be
 * (Google's sign-in screen, the TikTok app's authorisation): a field for the account the player
 * signs in as (id android:id/edit) and a "Sign in" button (android:id/button1). Signing in with an
 * account hands it to signedIn, backing out calls cancelled; either way the screen closes.
 */
public abstract class SignInScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText account = new EditText(this);
        account.setId(android.R.id.edit);
        account.setHint("Account");
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            if (account.getText().toString().trim().length() > 0) {
                signedIn(account.getText().toString().trim());
                finish();
            }
        });
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(account);
        form.addView(signIn);
        setContentView(form);
    }

    @Override
    public void onBackPressed() {
        cancelled();
        finish();
    }

    protected abstract void signedIn(String account);

    protected abstract void cancelled();
}
