/*
 * Builds its form in code and wires three buttons: the dial-code picker updates dialCode through
 * onActivityResult, while the send and verify buttons both rebuild the number from dialCode and
 * the typed text with phone(). Sending the code goes through a one-off BaseHandler, and verifying
 * goes through the bind handler; the token comes back through tokenCallback, which onCreate
 * registers. Both the token and the back key end in reply, which uses replied to guard the outside
 * reply.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galnotra.sdk.BaseHandler;
import com.galnotra.sdk.BindHandler;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LoginResultHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.TabTable;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The phone check asked for from outside the SDK (request 1002): the player picks the dial code
 * (SelectPhoneCodeActivity, by the SDK's country by default), has a code sent to the phone
 * (request 22) and enters it; the server's token for the phone and code (request 318) goes back
 * with the account's uid as reply 1003. Backing out replies that the check failed.
 */
public class UILessPhoneVerifyActivity extends BaseActivity {

    /**
     * Request code for the picker; onActivityResult only reads the dial code back from results
     * that carry it.
     */
    public static final int REQUEST_PHONE_CODE = 1004;
    public static final int REQUEST_SEND_CODE = 22;

    public int dialCode;
    public Button dialCodeButton;
    public EditText phoneInput;
    public Button sendCodeButton;
    public EditText codeInput;
    public Button verifyButton;
    /**
     * Set by the first reply, so replyOutside runs at most once per screen, even if a token
     * arrives after the back key.
     */
    private boolean replied;

    public final LoginResultHandler tokenCallback = new LoginResultHandler() {
        @Override
        public void onToken(String token) {
            reply(true, token);
        }

        @Override
        public void onFailure(int code, Map<String, String> params) {
            // The screen stays open, so the player can correct the code and verify again.
            CommonWidgetUtils.showCommonError(UILessPhoneVerifyActivity.this, code);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabTable codes = TabTable.loadCached(this, R.raw.lilith_sdk_phone_code_list);
        // The table is searched by the SDK locale's country; when that country is missing, the
        // first row is used, and with no table at all the dial code is 0.
        TabTable.RowEntry country = codes == null ? null : codes.findByKey(LilithSDK.getInstance().getLocale().getCountry());
        if (country == null && codes != null && !codes.isEmpty()) {
            country = codes.get(0);
        }
        dialCode = country == null ? 0 : country.value;
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        // The hint text is replaced with the dial code by showDialCode below, which needs the
        // button to exist first.
        dialCodeButton = UILessForgetPassActivity.button(form, R.string.lilith_sdk_uiless_phone_hint);
        phoneInput = UILessForgetPassActivity.input(form, R.string.lilith_sdk_uiless_phone_hint, InputType.TYPE_CLASS_PHONE);
        sendCodeButton = UILessForgetPassActivity.button(form, R.string.lilith_sdk_uiless_send_code);
        codeInput = UILessForgetPassActivity.input(form, R.string.lilith_sdk_uiless_code_hint, InputType.TYPE_CLASS_NUMBER);
        verifyButton = UILessForgetPassActivity.button(form, R.string.lilith_sdk_uiless_verify);
        setContentView(form);
        showDialCode();
        dialCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(UILessPhoneVerifyActivity.this, SelectPhoneCodeActivity.class), REQUEST_PHONE_CODE);
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                // Built by the same phone() as the send request, so the number checked matches the
                // number the code went to.
                params.put("phone", phone());
                params.put("code", codeInput.getText().toString());
                ((BindHandler) SdkManager.getInstance().getHandler(SdkManager.HANDLER_BIND)).sendSmsToken(params);
            }
        });
        addLoginResultHandler(tokenCallback);
    }

    private void showDialCode() {
        // Locale.US keeps the digits ASCII; dialCode 44 shows as "+44".
        dialCodeButton.setText(String.format(Locale.US, "+%d", dialCode));
    }

    private String phone() {
        // No separator is inserted and only outer spaces are trimmed: dial code 1 and " 5550100 "
        // give "+15550100".
        return "+" + dialCode + phoneInput.getText().toString().trim();
    }

    private void sendCode() {
        Map<String, String> params = new HashMap<>();
        // The common params go in first, so the phone and user entries put after them win on a
        // shared key.
        SdkManager.getInstance().addCommonParams(params);
        params.put("phone", phone());
        User user = LilithSDK.getInstance().queryCurrentUser();
        // With no logged-in user the request carries only the common params and the phone.
        if (user != null) {
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("app_token", user.getAppToken());
        }
        new BaseHandler() {
            @Override
            public void onResponse(int code, Map<String, String> params, Bundle bundle, boolean success,
                    int errorCode, JSONObject data) {
                // A successful send needs no action here; only a failure is shown.
                if (!success) {
                    CommonWidgetUtils.showCommonError(UILessPhoneVerifyActivity.this, errorCode);
                }
            }
        }.sendRequest(REQUEST_SEND_CODE, params);
    }

    private void reply(boolean success, String token) {
        if (!replied) {
            replied = true;
            LilithSDK.getInstance().replyOutside(1003, success, token);
        }
        // finish runs even when a reply was already sent, so a repeated call still closes the
        // screen.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHONE_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // A result without the extra keeps the current dial code.
            dialCode = data.getIntExtra(SelectPhoneCodeActivity.EXTRA_RESULT_PHONE_CODE, dialCode);
            showDialCode();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling is replaced, so leaving always reports failure before the
        // screen closes.
        reply(false, null);
    }
}
