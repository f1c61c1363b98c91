package com.galnotra.sdk.special.uiless;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galnotra.sdk.AsyncUpdater;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.IdentityVerifier;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.base.BaseActivity;

/**
 * Real-name verification of the current account (the guest-timeout dialog opens it): the name and
 * identity number go to the server (IdentityVerifier, request 300). A verified account closes the
 * form and the game side hears the account's new state (broadcast 46); a refusal shows its error.
 */
public class UILessRealNameActivity extends BaseActivity {

    public EditText nameInput;
    public EditText idInput;
    public Button submitButton;

    public final AsyncUpdater identityCallback = new AsyncUpdater() {
        @Override
        public void onUpdate(int type, Object[] result) {
            if (type != 300) {
                return;
            }
            if ((Boolean) result[0]) {
                SdkManager.getInstance().refreshUserState();
                finish();
            } else {
                CommonWidgetUtils.showCommonError(UILessRealNameActivity.this, (Integer) result[1]);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        nameInput = UILessForgetPassActivity.input(form, R.string.lilith_sdk_uiless_real_name_hint, 0);
        idInput = UILessForgetPassActivity.input(form, R.string.lilith_sdk_uiless_id_hint, 0);
        submitButton = UILessForgetPassActivity.button(form, R.string.lilith_sdk_uiless_submit);
        setContentView(form);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IdentityVerifier) SdkManager.getInstance().getHandler(SdkManager.HANDLER_IDENTITY))
                        .verifyIdentity(nameInput.getText().toString(), idInput.getText().toString());
            }
        });
        registerLoginTask(identityCallback, AsyncUpdater.TYPE_MAIN_THREAD_ASYNC);
    }
}
