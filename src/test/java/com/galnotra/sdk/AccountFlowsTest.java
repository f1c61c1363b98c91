/*
 * Each test calls a LilithSDK entry point from a bare game Activity, waits via awaitStarted for
 * the SDK screen it launches, builds that screen from the same Intent so it sees the same extras,
 * and then checks the line the observer wrote into heard, the account state or the activity
 * results. signIn comes first where a user is needed; the last test leaves it out to see the
 * failure.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.SendEmailCodeActivity;
import com.galnotra.sdk.special.uiless.UILessLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest extends EntryTestBase {

    private Activity game;

    @Before
    public void startGame() {
        // reportOnCreate hands the SDK this activity; the terms test shows the SDK then starts its
        // screens for result from it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        lilith.reportOnCreate(game);
    }

    @Test
    public void switchOrLinkSwitchesToTheGuestAccountTapped() throws Exception {
        signIn(4242);
        lilith.switchOrLinkAccount(game);
        UILessLoginActivity screen = Robolectric.buildActivity(UILessLoginActivity.class, awaitStarted(UILessLoginActivity.class)).setup().get();
        // The login list is the content view's first child; the loop walks it to the quick-login
        // entry, the guest account.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        int guest = 0;
        while (((LoginInfo) list.getItemAtPosition(guest)).getType() != LoginType.TYPE_QUICK_LOGIN.getLoginType()) {
            guest++;
        }
        list.performItemClick(list.getAdapter().getView(guest, null, list), guest, guest);
        await(() -> !heard.isEmpty());

        long uid = lilith.queryCurrentUser().getAppUid();
        // A uid other than 4242 shows a new guest account took over, and the heard line carries
        // its uid, token and login type.
        assertTrue(uid != 4242);
        assertEquals("switch " + uid + " " + SdkServer.tokenFor(uid) + " TYPE_QUICK_LOGIN", heard.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theTermsOkComesBackToTheGamesActivity() throws Exception {
        lilith.startProtocolViewV2Ok(game);
        Intent terms = awaitStarted(ProtocolV2Activity.class);
        ProtocolV2Activity protocol = Robolectric.buildActivity(ProtocolV2Activity.class, terms).setup().get();
        // Confirming the terms must finish the screen with RESULT_OK and return to the game under
        // REQUEST_PROTOCOL.
        protocol.findViewById(R.id.btn_abroad_protocol_g1_confirm).performClick();

        assertTrue(protocol.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(protocol).getResultCode());
        assertEquals(LilithSDK.REQUEST_PROTOCOL, shadowOf(game).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void anEmailBoundWithItsCodeReachesTheObserver() throws Exception {
        signIn(4242);
        lilith.startBindEmail(game, "player@mail.example", SdkServer.codeFor("player@mail.example"));
        SendEmailCodeActivity bind = Robolectric.buildActivity(SendEmailCodeActivity.class, awaitStarted(SendEmailCodeActivity.class)).setup().get();
        // No tap is made: setting up the screen with the address and code is enough for the bind
        // to run and report.
        await(() -> !heard.isEmpty());

        assertEquals("bind true 4242 " + SdkServer.tokenFor(4242) + " TYPE_LILITH_LOGIN", heard.get(0));
        assertEquals("player@mail.example", lilith.queryCurrentUserInfo().getBindEmail());
        assertTrue(bind.isFinishing());
    }

    @Test
    public void anEmailBoundWithNoOneSignedInFailsAndCloses() throws Exception {
        lilith.startBindEmail(game, "player@mail.example", SdkServer.codeFor("player@mail.example"));
        SendEmailCodeActivity bind = Robolectric.buildActivity(SendEmailCodeActivity.class, awaitStarted(SendEmailCodeActivity.class)).setup().get();
        await(() -> !heard.isEmpty());

        // With no user the line holds uid 0 and a null token, and the screen still closes.
        assertEquals("bind false 0 null TYPE_LILITH_LOGIN", heard.get(0));
        assertTrue(bind.isFinishing());
    }
}
