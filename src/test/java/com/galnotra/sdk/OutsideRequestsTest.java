/*
 * Sends the forum's requests as implicit broadcasts, follows each into the screen the SDK opens,
 * and checks the reply broadcast it sends back. Replies are caught on the action from
 * getOutsideDataDir, keeping only types 1001 and 1003, so other broadcasts on that action don't
 * disturb the waits. The bind request is answered by backing out of the bind screen. The phone
 * check is driven through dial-code picking, code sending and verification.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.galnotra.sdk.special.uiless.SelectPhoneCodeActivity;
import com.galnotra.sdk.special.uiless.UILessLoginActivity;
import com.galnotra.sdk.special.uiless.UILessPhoneVerifyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.LoopbackServer;

/** The forum's requests to the SDK (action "<package>.lilith.outside") and the replies it waits for. */
@RunWith(RobolectricTestRunner.class)
public class OutsideRequestsTest extends EntryTestBase {

    private Activity game;
    private final List<Intent> replies = new CopyOnWriteArrayList<>();

    @Before
    public void startGameAndListen() {
        // The game activity is built and reported as resumed before any request is sent.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        lilith.reportResume(game);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int type = intent.getIntExtra("type", -1);
                // Only 1001 and 1003 are kept, and the tests wait for the first of these.
                if (type == 1001 || type == 1003) {
                    replies.add(intent);
                }
            }
        }, new IntentFilter(SdkConstants.SdkPaths.getOutsideDataDir(context)), Context.RECEIVER_NOT_EXPORTED);
    }

    /** As the forum sends it: an implicit broadcast. */
    private void forumAsks(int type) {
        // No component or package is set, so the Intent reaches whatever receivers registered for
        // this action.
        context.sendBroadcast(new Intent(context.getPackageName() + ".lilith.outside").putExtra("type", type));
    }

    @Test
    public void aBindRequestOpensTheBindScreenAndItsOutcomeIsTheReply() throws Exception {
        signIn(4242);
        // Type 1000 opens the bind screen with ACTION_TYPE 2.
        forumAsks(1000);
        Intent bind = awaitStarted(UILessLoginActivity.class);
        assertEquals(2, bind.getIntExtra("ACTION_TYPE", 0));
        UILessLoginActivity screen = Robolectric.buildActivity(UILessLoginActivity.class, bind).setup().get();
        // Backing out cancels the bind. The reply reports failure, and the observer hears a bind
        // with success false, uid 0, and null token and type.
        screen.onBackPressed();
        await(() -> !replies.isEmpty());

        assertFalse(replies.get(0).getBooleanExtra("success", true));
        assertEquals("bind false 0 null null", heard.get(0));
    }

    @Test
    public void aPhoneCheckWithThePickedDialCodeRepliesWithTheTokenAndUid() throws Exception {
        signIn(4242);
        forumAsks(1002);
        UILessPhoneVerifyActivity check = Robolectric.buildActivity(UILessPhoneVerifyActivity.class,
                awaitStarted(UILessPhoneVerifyActivity.class)).setup().get();

        check.dialCodeButton.performClick();
        // The dial-code button starts the picker for a result. The picker is built from that
        // Intent, and its result is handed back by hand.
        Intent pick = shadowOf(check).getNextStartedActivityForResult().intent;
        SelectPhoneCodeActivity picker = Robolectric.buildActivity(SelectPhoneCodeActivity.class, pick).setup().get();
        ListView codes = picker.listView;
        int row = 0;
        // Walks the rows until the one keyed "FR". Picking it sets the button to "+33".
        while (!"FR".equals(picker.phoneCodes.get(row).key)) {
            row++;
        }
        codes.performItemClick(codes.getAdapter().getView(row, null, codes), row, row);
        shadowOf(check).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+33", check.dialCodeButton.getText().toString());

        // The number is typed without the dial code. The SDK joins the two, as the "+33612345678"
        // parameter of the second request shows.
        check.phoneInput.setText("612345678");
        check.sendCodeButton.performClick();
        check.codeInput.setText("123456");
        check.verifyButton.performClick();
        await(() -> !replies.isEmpty());

        Intent reply = replies.get(0);
        assertTrue(reply.getBooleanExtra("success", false));
        assertEquals(4242, reply.getLongExtra("uid", 0));
        // The token is checked only for its 32-character length, and the uid is the signed-in
        // 4242.
        assertEquals(32, reply.getStringExtra("token").length());
        List<LoopbackServer.Request> requests = server.received();
        assertEquals("/v2/api/sdk/send_code/associate", requests.get(0).path);
        assertEquals("+33612345678", requests.get(1).param("phone"));
        assertTrue(check.isFinishing());
    }
}
