/*
 * Drives the activation-code dialog and the common error toast under Robolectric, against the
 * AccountComponent that SdkManager holds as component 0. Each test gets a fresh activity and a
 * re-initialized SdkManager. Values the account keeps, such as the code URL and a stored code, are
 * set or removed inside the test that needs them. Toasts and dialog callbacks posted to the main
 * looper only become visible after the looper is idled, which is why the checks idle it first.
 */
package com.galnotra.sdk.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.EditText;

import com.galnotra.sdk.AccountComponent;
import com.galnotra.sdk.ActivationCodeDialog;
import com.galnotra.sdk.BaseDialog;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.EmailErrorMessages;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 3, the activation-code dialog, and job 5, the error display. */
@RunWith(RobolectricTestRunner.class)
public class SdkDialogsTest {

    private Activity activity;
    private AccountComponent account;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so dialogs shown later have
        // a live window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getInstance().init(activity);
        // The cast relies on component 0 being the account component once init has run with this
        // activity.
        account = (AccountComponent) SdkManager.getInstance().getComponent(0);
    }

    /** As the auto login shows it when the version check asks for a code. */
    @Test
    public void activationCodeIsStoredAndAcquireOpensTheCodeUrl() {
        // The acquire button reads this value both to decide whether it is shown and to build the
        // intent it opens.
        account.setValue("activate_url", "https://codes.example/get");
        List<Integer> clicks = new ArrayList<>();
        ActivationCodeDialog dialog = new ActivationCodeDialog(activity, new BaseDialog.ButtonClickListener() {
            @Override
            public void onClick(BaseDialog d, int which) {
                // Recording each button index lets the test check which actions reached the
                // listener and in what order.
                clicks.add(which);
            }
        });
        dialog.show();
        EditText field = dialog.findViewById(R.id.acti_code_text);

        // A three-letter code is rejected: nothing is stored and the format error toast appears,
        // while the eleven-digit code below passes through the same button.
        field.setText("abc");
        dialog.findViewById(R.id.lilith_sdk_dialog_first).performClick();
        assertNull(account.getValue("activate_code"));
        assertEquals(activity.getString(R.string.lilith_sdk_abroad_err_acti_code_format), ShadowToast.getTextOfLatestToast());

        field.setText("12345678901");
        dialog.findViewById(R.id.lilith_sdk_dialog_first).performClick();
        assertEquals("12345678901", account.getValue("activate_code"));

        // The second button is the acquire button; with a URL set it starts an ACTION_VIEW intent
        // for that URL.
        dialog.findViewById(R.id.lilith_sdk_dialog_second).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://codes.example/get"), opened.getData());

        // Cancelling clears the stored code again. The listener ends with only two indices, 1 then
        // 3, although four actions were taken, so not every action reaches it.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(account.getValue("activate_code"));
        assertEquals(List.of(1, 3), clicks);
    }

    @Test
    public void withoutACodeUrlThereIsNoAcquireButton() {
        // With no URL the dialog hides its second button, and a null listener is accepted for a
        // dialog that is only shown.
        account.removeValue("activate_url");
        ActivationCodeDialog dialog = new ActivationCodeDialog(activity, null);
        dialog.show();
        assertFalse(dialog.findViewById(R.id.lilith_sdk_dialog_second).isShown());
    }

    /** As the terms and pay screens show theirs: kept unfocusable until shown, then a field in it takes the keyboard. */
    @Test
    public void aFullscreenDialogIsFocusableOnceShown() {
        // The EditText is the field that should be able to take the keyboard once the dialog is
        // up.
        AlertDialog dialog = CommonWidgetUtils.createAlertDialogBuilder(activity).setView(new EditText(activity)).create();
        CommonWidgetUtils.applyFullscreenFlag(dialog, null);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        // Masking with both flags and expecting 0 checks that NOT_FOCUSABLE and ALT_FOCUSABLE_IM
        // were each cleared after showing.
        assertEquals(0, dialog.getWindow().getAttributes().flags
                & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM));
    }

    /**
     * The error toast is posted rather than shown at once, so the looper is idled before reading
     * the latest toast text.
     */
    private String shownError() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void errorsShowTheTextForTheCodeWithTheCodeAndTheLogSession() {
        // Every error message ends with a newline and the current log session id.
        String session = "\n" + LogConfigSettingHelper.getInstance().getLogSessionId();
        // A code with its own text gets the code appended as 20000000 plus the code, so 150 shows
        // as (20000150).
        CommonWidgetUtils.showCommonError(activity, 150);
        assertEquals(activity.getString(R.string.lilith_sdk_abroad_err_acti_not_correct) + "(20000150)" + session, shownError());

        // An explicit message replaces the looked-up text but keeps the bracketed code.
        CommonWidgetUtils.showCommonError(activity, 777, "Try later");
        assertEquals("Try later(20000777)" + session, shownError());

        // Passing EmailErrorMessages.INSTANCE looks the code up in that table instead, so 12006
        // shows the bound-mail text with (20012006).
        CommonWidgetUtils.showCommonError(activity, 12006, EmailErrorMessages.INSTANCE);
        assertEquals(activity.getString(R.string.lilith_sdk_email_mailhasbind) + "(20012006)" + session, shownError());

        // A code with no text of its own, here 778, falls back to the connection error string with
        // the bare code formatted in and no bracketed suffix.
        CommonWidgetUtils.showCommonError(activity, 778);
        assertEquals(activity.getString(R.string.lilith_sdk_abroad_err_connection, "778") + session, shownError());
    }
}
