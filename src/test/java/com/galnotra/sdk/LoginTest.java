/*
 * Runs the UI-less login from the game's startLogin call through each screen it opens, answering
 * as a player would, until the base class's observer hears the result. startLogin builds a plain
 * game activity, reads the Intent the SDK starts from it, and builds the login activity from that
 * Intent. acceptTerms waits for the terms screen, confirms it and hands its result back to the
 * login activity. The tests cover a first guest login, a return with a stored account, and a guest
 * login that loses the server.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.UILessAutoLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends EntryTestBase {

    private Activity game;

    /** The game's login call, and the UI-less login screen it starts. */
    private UILessAutoLoginActivity startLogin() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        lilith.reportOnCreate(game);
        lilith.startLogin(game);
        // The login screen is started from the game activity, so its Intent comes from the game's
        // shadow and the activity is built by hand.
        Intent started = shadowOf(game).getNextStartedActivity();
        ActivityController<UILessAutoLoginActivity> login = Robolectric.buildActivity(UILessAutoLoginActivity.class, started).setup();
        return login.get();
    }

    /** The terms screen the first login shows, accepted, and its result handed back. */
    private void acceptTerms(UILessAutoLoginActivity login) throws Exception {
        Intent terms = awaitStarted(ProtocolV2Activity.class);
        ProtocolV2Activity protocol = Robolectric.buildActivity(ProtocolV2Activity.class, terms).setup().get();
        // Confirming finishes the terms screen. Its result code is then passed to the login
        // activity by hand through receiveResult.
        protocol.findViewById(R.id.btn_abroad_protocol_g2_confirm).performClick();
        assertTrue(protocol.isFinishing());
        shadowOf(login).receiveResult(terms, shadowOf(protocol).getResultCode(), null);
    }

    @Test
    public void firstLoginTakesTheActivationCodeAcceptsTheTermsAndSignsInAsTheDevicesGuest() throws Exception {
        // With an activation code required, the login first shows ActivationCodeDialog. The code
        // typed there is later sent as the activation_code parameter of the login request.
        server.setCodeNecessary(true);
        UILessAutoLoginActivity login = startLogin();
        await(() -> ShadowDialog.getLatestDialog() instanceof ActivationCodeDialog);
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.acti_code_text)).setText("12345678901");
        code.findViewById(R.id.lilith_sdk_dialog_first).performClick();
        acceptTerms(login);
        await(() -> !heard.isEmpty());

        User user = lilith.queryCurrentUser();
        // The expected token is the one SdkServer.tokenFor gives for the new guest's uid, with
        // quick login as the type.
        assertEquals("login " + user.getAppUid() + " " + SdkServer.tokenFor(user.getAppUid()) + " TYPE_QUICK_LOGIN", heard.get(0));
        assertTrue(login.isFinishing());
        assertEquals("12345678901", server.received().stream().filter(r -> r.path.equals("/v2/api/sdk/login"))
                .findFirst().get().param("activation_code"));
    }

    @Test
    public void aStoredAccountSignsInAgainWithItsToken() throws Exception {
        // signIn, updateUser and the last_login_ID preference together leave a stored account and
        // no current user. startLogin therefore signs in again with the stored token, without a
        // terms screen.
        User stored = signIn(4242);
        account().updateUser(stored);
        sdk.getSharedPreferences(SdkConstants.PrefKeys.lastLoginAccountKey, 0).edit().putLong("last_login_ID", 4242).apply();
        account().setUser(null);

        startLogin();
        await(() -> !heard.isEmpty());

        assertEquals("login 4242 " + SdkServer.tokenFor(4242) + " TYPE_QUICK_LOGIN", heard.get(0));
        // The second request the server received carries type "3".
        assertEquals("3", server.received().get(1).param("type"));
    }

    @Test
    public void aGuestLoginThatCantReachTheServerFailsWithItsCode() throws Exception {
        UILessAutoLoginActivity login = startLogin();
        Intent terms = awaitStarted(ProtocolV2Activity.class);
        // The server stops after the terms screen appears but before its OK result arrives, so the
        // guest login cannot connect. The observer hears the failure with code -1, and the login
        // screen finishes.
        server.stop();
        shadowOf(login).receiveResult(terms, Activity.RESULT_OK, null);
        await(() -> !heard.isEmpty());

        assertEquals("login failed TYPE_QUICK_LOGIN -1", heard.get(0));
        assertTrue(login.isFinishing());
    }
}
