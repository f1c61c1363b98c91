/*
 * Builds the bind-e-mail form in code as one vertical column and wires its two buttons to
 * LilithSDK. The texts are read when a button is tapped and passed as typed, with no checks here.
 * The activity's own LoginResultHandler is registered once the views exist. Only that handler's
 * success path is overridden, and it closes the form.
 */
package com.galnotra.sdk.special.uiless;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LoginResultHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's own form for binding an e-mail to the current account (LilithUILess
 * startBindEmailUseSDK: ACTION_TYPE 2, type 0 for an e-mail): "send code" and "bind" go through
 * SendEmailCodeActivity as the game's own calls do, so their outcomes reach the game the same way.
 * A bound e-mail closes the form.
 */
public class UILessForgetPassActivity extends BaseActivity {

    public EditText emailInput;
    public EditText codeInput;
    public Button sendCodeButton;
    public Button bindButton;

    /**
     * Any success that reaches this handler closes the form, whatever code it carries.
     */
    public final LoginResultHandler bindCallback = new LoginResultHandler() {
        @Override
        public void onSuccessDetail(int code, Map<String, String> request, JSONObject response) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows appear in the order they are added: e-mail, send code, code, bind.
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        emailInput = input(form, R.string.lilith_sdk_uiless_email_hint, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        sendCodeButton = button(form, R.string.lilith_sdk_uiless_send_code);
        codeInput = input(form, R.string.lilith_sdk_uiless_code_hint, InputType.TYPE_CLASS_NUMBER);
        bindButton = button(form, R.string.lilith_sdk_uiless_bind_email);
        setContentView(form);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the e-mail goes with the code request; the code field is read only by the
                // bind button.
                LilithSDK.getInstance().startSendEmailCode(UILessForgetPassActivity.this, emailInput.getText().toString());
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LilithSDK.getInstance().startBindEmail(UILessForgetPassActivity.this,
                        emailInput.getText().toString(), codeInput.getText().toString());
            }
        });
        // Results arrive through this registration, not through the button listeners, so a bind
        // success is seen here.
        addLoginResultHandler(bindCallback);
    }

    /**
     * hint is a string resource id, and the given flags are combined with TYPE_CLASS_TEXT by
     * bitwise OR.
     */
    static EditText input(LinearLayout form, int hint, int inputType) {
        EditText input = new EditText(form.getContext());
        input.setHint(hint);
        input.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
        form.addView(input);
        return input;
    }

    /**
     * text is a string resource id; each button is appended below the rows already in the form.
     */
    static Button button(LinearLayout form, int text) {
        Button button = new Button(form.getContext());
        button.setText(text);
        form.addView(button);
        return button;
    }
}
