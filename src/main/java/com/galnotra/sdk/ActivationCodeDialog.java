/*
 * Shows a dialog asking for an activation code, with a confirm button and, when the user component
 * holds an activation URL, a second button that opens that URL. Confirm reads the input field and
 * validates the text. It then stores the code under "activate_code" in the user component and
 * forwards the click to the caller's listener. Cancelling removes that stored value and notifies
 * the listener with which set to 3. Title, button and error texts each come from a resource pair
 * chosen by SdkManager's isAbroad flag.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class ActivationCodeDialog extends BaseDialog{

    /**
     * Caller's callback, which may be null. Confirm forwards to it only after a valid code was
     * stored, and onCancel calls it with which 3.
     */
    public ButtonClickListener listener;
    /**
     * Stays null unless the user component has an "activate_url" entry. The second button is shown
     * only when this is non-empty.
     */
    public String activateUrl;

    public ActivationCodeDialog(Context context, ButtonClickListener listener) {
        super(context, R.dimen.lilith_sdk_acti_code_dialog_width,
                R.dimen.lilith_sdk_common_dialog_height);
        this.listener = listener;

        boolean isAbroad = SdkManager.getInstance().isAbroad();
        setTitleText(CommonWidgetUtils.getStringResource(getContext(), isAbroad,
                "lilith_sdk_abroad_acti_dialog_title", "lilith_sdk_domestic_acti_dialog_title"));
        setMessageVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The inflated layout must contain R.id.acti_code_text, which the confirm handler looks
        // up. If that view is missing, a confirm click does nothing at all.
        addCustomContent(getLayoutInflater().inflate(R.layout.lilith_sdk_acti_code, null), lp);
        setFirstButtonVisibility(View.VISIBLE);
        setFirstButton(CommonWidgetUtils.getStringResource(getContext(), isAbroad,
                "lilith_sdk_abroad_common_confirm", "lilith_sdk_domestic_quit_confirm"),
                new ButtonClickListener() {
            @Override
            public void onClick(BaseDialog base, int which) {
                EditText field = (EditText) findViewById(R.id.acti_code_text);
                if(field != null) {
                    Editable activateCode = field.getText();
                    AccountComponent accountComponent = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
                    // A null or invalid code stores nothing and skips the caller's listener,
                    // showing a format-error toast instead.
                    if (activateCode != null && CommonWidgetUtils.isValidAccount(activateCode.toString())
                            ) {
                        accountComponent.setValue("activate_code", activateCode.toString());
                        if(ActivationCodeDialog.this.listener != null) {
                            ActivationCodeDialog.this.listener.onClick(base, which);
                        }
                    } else {
                        ToastBuilder.makeText(getContext(), CommonWidgetUtils.getStringResource(getContext(), SdkManager.getInstance().isAbroad(),
                                "lilith_sdk_abroad_err_acti_code_format", "lilith_sdk_domestic_err_acti_code_format"),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        AccountComponent accountComponent = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        if (accountComponent.hasValue("activate_url")) {
            activateUrl = accountComponent.getValue("activate_url");
        }
        if (!TextUtils.isEmpty(activateUrl)) {
            setSecondButtonVisibility(View.VISIBLE);
            // With both buttons visible, the first button gets 3 parts of the row and the second
            // 5.
            setButtonWeights(3.0F, 5.0F);
            setSecondButton(CommonWidgetUtils.getStringResource(getContext(), isAbroad,
                    "lilith_sdk_abroad_acti_acquire", "lilith_sdk_domestic_acti_acquire"),
                    new ButtonClickListener() {
                        @Override
                        public void onClick(BaseDialog base, int which) {
                            // Opening the URL needs an Activity to start the viewing intent from;
                            // without one the click is ignored.
                            Activity activity = ActivationCodeDialog.this.getActivity();
                            if (activity != null) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activateUrl)));
                            }
                        }
                    });
        } else {
            setSecondButtonVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A code stored by an earlier confirm is dropped here, so a cancelled dialog leaves no
        // activate_code behind in the user component.
        super.onCancel(dialog);
        //reset data
        AccountComponent accountComponent = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        accountComponent.removeValue("activate_code");
        if (this.listener != null) {
            this.listener.onClick(this, 3);
        }
    }
}
