/*
 * Checks how the SDK answers its own broadcasts and login result codes by opening dialogs,
 * starting screens or sending broadcasts, observed through Robolectric shadows of the game
 * activity and the application. Setup inits SdkManager with the application and reports the game
 * activity's creation to LilithSDK, so dialogs have an activity to appear over. An SDK broadcast
 * is simulated by an intent whose action is the SDK data directory path, with an int "type" extra
 * choosing the reaction. Outcomes are read from the latest alert dialog, the next started
 * activity, the recorded broadcasts or the latest toast.
 */
package com.galnotra.sdk.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.galnotra.sdk.CaptchaVerifier;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.SwitchAccountHelper;
import com.galnotra.sdk.special.uiless.UILessLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Job 4: the guest-timeout and switch-account dialogs, and the login codes that open screens. */
@RunWith(RobolectricTestRunner.class)
public class SwitchDialogsTest {

    /**
     * Compared as a string with the class name of each started intent's component.
     */
    private static final String LOGIN_SCREEN = "com.galnotra.sdk.special.uiless.UILessLoginActivity";

    private Activity game;

    @Before
    public void start() {
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // reportOnCreate hands LilithSDK the game activity, which is where dialogs raised by
        // broadcasts appear.
        LilithSDK.getInstance().reportOnCreate(game);
    }

    /**
     * The dialog is shown from a posted callback, so the looper is idled first; the latest alert
     * dialog is tracked across the whole test, so this returns whichever dialog was shown last.
     */
    private static AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling after the click lets callbacks the button posts, such as starting an activity or
     * dismissing, run before the caller asserts.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK's broadcast of the given type, as its receiver (registered by init) hears it. */
    private void sdkSends(int type) {
        // The action is the SDK data directory path for the game activity, the same action the
        // receiver listens on.
        game.sendBroadcast(new Intent(SdkConstants.SdkPaths.getSdkDataDir(game)).putExtra("type", type));
    }

    @Test
    public void guestTimeoutDialogStartsTheLoginOrTheRealNameScreen() {
        // LilithSDK.init registers the receiver that turns a type 26 broadcast into the
        // guest-timeout dialog.
        LilithSDK.getInstance().init(RuntimeEnvironment.getApplication());
        sdkSends(26);
        AlertDialog dialog = shownDialog();
        assertEquals(game.getString(R.string.lilith_sdk_new_real_name_goRN), shadowOf(dialog).getMessage().toString());
        // The negative button is the switch-account choice; pressing it starts the login screen
        // with ACTION_TYPE 3.
        assertEquals(game.getString(R.string.lilith_sdk_new_switch_account_vi), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        Intent login = shadowOf(game).getNextStartedActivity();
        assertEquals(LOGIN_SCREEN, login.getComponent().getClassName());
        assertEquals(3, login.getIntExtra("ACTION_TYPE", 0));
        // Backing out of it fails the switch (broadcast 6), not a link.
        Robolectric.buildActivity(UILessLoginActivity.class, login).setup().get().onBackPressed();
        // The application records every broadcast in order, so the last entry is the one that
        // backing out of the login screen produced.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(6, sent.get(sent.size() - 1).getIntExtra("type", 0));
        assertEquals(UILessLoginActivity.ERROR_CANCELLED, sent.get(sent.size() - 1).getIntExtra("", 0));

        // A second type 26 broadcast raises the dialog again, and this time its positive button
        // starts the real-name screen.
        sdkSends(26);
        AlertDialog again = shownDialog();
        press(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals("com.galnotra.sdk.special.uiless.UILessRealNameActivity",
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // A type 27 broadcast neither dismisses nor replaces the dialog, so the latest alert
        // dialog is still the same instance.
        sdkSends(27);
        assertEquals(again, shownDialog());
    }

    @Test
    public void switchAccountDialogGoesOnOnlyWhenConfirmed() {
        // The list shows whether the confirm callback ran; it must stay empty after the negative
        // button.
        List<String> confirmed = new ArrayList<>();
        SwitchAccountHelper.showSwitchAccountDialog(game, () -> confirmed.add("switch"));
        AlertDialog dialog = shownDialog();
        assertEquals(game.getString(R.string.lilith_sdk_sp_uiless_switch_account_msg), shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog without running the callback.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(List.of(), confirmed);

        // A new dialog has to be shown because the first one was dismissed.
        SwitchAccountHelper.showSwitchAccountDialog(game, () -> confirmed.add("switch"));
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("switch"), confirmed);
    }

    /** The login failures the UI-less login hands to SwitchAccountHelper first. */
    @Test
    public void loginCodesOpenTheirScreens() {
        // Each code that finishes its activity gets a fresh one, so each isFinishing check sees
        // only that code's effect.
        Activity relogin = Robolectric.buildActivity(Activity.class).setup().get();
        // Code 139 counts as handled: it starts the login screen with ACTION_TYPE 6 and finishes
        // the calling activity.
        assertTrue(SwitchAccountHelper.handleLoginResult(relogin, 139, new HashMap<>(), false, null));
        Intent login = shadowOf(relogin).getNextStartedActivity();
        assertEquals(LOGIN_SCREEN, login.getComponent().getClassName());
        assertEquals(6, login.getIntExtra("ACTION_TYPE", 0));
        assertTrue(relogin.isFinishing());

        Activity loggedOut = Robolectric.buildActivity(Activity.class).setup().get();
        // Code 11006 starts no screen; it sends a type 24 broadcast on the SDK data directory
        // action and finishes the activity.
        assertTrue(SwitchAccountHelper.handleLoginResult(loggedOut, 11006, new HashMap<>(), false, null));
        Intent logout = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(SdkConstants.SdkPaths.getSdkDataDir(game), logout.getAction());
        assertEquals(24, logout.getIntExtra("type", 0));
        assertTrue(loggedOut.isFinishing());

        // Code 11027 starts a captcha verification over the game activity, which stays open, and
        // cancelling the captcha dialog ends the verification.
        assertTrue(SwitchAccountHelper.handleLoginResult(game, 11027, new HashMap<>(), false, null));
        assertTrue(CaptchaVerifier.getInstance().isVerifying());
        assertFalse(game.isFinishing());
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CaptchaVerifier.getInstance().isVerifying());

        // Code 150 is not handled and returns false. With the fourth argument false no toast
        // appears; with it true, an error toast starting with the activation-code error text
        // appears, as showCommonError gives for 150.
        assertFalse(SwitchAccountHelper.handleLoginResult(game, 150, new HashMap<>(), false, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(SwitchAccountHelper.handleLoginResult(game, 150, new HashMap<>(), true, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(game.getString(R.string.lilith_sdk_abroad_err_acti_not_correct)));
    }
}
