/*
 * Robolectric tests cover the PSP SDK's public calls against a loopback server: login and its
 * config, opening the page with session parameters, the game's action broadcast, hiding, red point
 * polling of the user service, and the debug switches. Broadcasts the SDK sends are gathered with
 * receive, and later steps are settled with idle or await before asserting. The red point tests
 * queue the server's replies per uid and run status checks directly through runStatusCheck;
 * pollTimer shows whether polling goes on.
 */
package sh.lilith.lilithpsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import sh.lilith.lilithpsp.activities.LilithPSPMainActivity;
import standin.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PspTestBase.RecordingWebView.class)
public class LilithPSPTest extends PspTestBase {

    @Test
    public void loginKeepsTheSessionLoadsTheConfigAndTellsTheGame() {
        // Registered before login, so the login broadcast is caught.
        List<Intent> logins = receive(".lilithpsp.login");
        login();
        idle();

        assertEquals(1, logins.size());
        assertEquals(server.baseUrl(), PspConfig.get().getBaseUrl());
        assertEquals("42", PspConfig.get().roleId);
        assertEquals("gp", PspConfig.get().platName);
        assertEquals("uid7", TempIdStore.getUid(app));
        // The version code is kept under the key version in preferences named after the package
        // plus .lilithpsp.
        assertEquals(PspVersion.VERSION_CODE, app.getSharedPreferences(pkg + ".lilithpsp", 0).getInt("version", 0));
    }

    @Test
    public void showOpensThePageBuiltFromTheSessionAndHideClosesIt() throws Exception {
        login();
        // The ext info fields become query parameters, so zone arrives decoded as z 2.
        LilithPSP.showPageWithExtInfo("{\"zone\":\"z 2\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        // The screen is built from the intent the SDK started, as the system would.
        LilithPSPMainActivity activity = Robolectric.buildActivity(LilithPSPMainActivity.class, started).setup().get();
        idle();

        Uri page = Uri.parse(shadowOf(activity.mWebView).getLastLoadedUrl());
        assertTrue(page.toString().startsWith(server.baseUrl() + "?"));
        assertEquals("app1", page.getQueryParameter("app_id"));
        assertEquals("uid7", page.getQueryParameter("app_uid"));
        assertEquals(TempIdStore.getTempId(app), page.getQueryParameter("visitor_uid"));
        assertEquals("en-US", page.getQueryParameter("locale"));
        assertEquals("z 2", page.getQueryParameter("zone"));
        // psp_sdk_version is 1.1.6, and debug is 0 when no switch is set.
        assertEquals("1.1.6", page.getQueryParameter("psp_sdk_version"));
        assertEquals("0", page.getQueryParameter("lilith_sdk_isdebug"));
        // The built URL is fetched from the loopback server, which must serve the page.
        assertTrue(read(page.toString()).contains("Player support"));

        // The game's other way in: its broadcast with type 1000 and a locale.
        PspManager.getInstance().lastCheckTime = 0;
        app.sendBroadcast(new Intent(pkg + ".lilithpsp.action").putExtra("type", 1000).putExtra("local", "ja-JP"));
        idle();
        // The broadcast's extra is named local, and it arrives as locale on the started intent.
        assertEquals("ja-JP", shadowOf(app).getNextStartedActivity().getStringExtra("locale"));

        LilithPSP.hide();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void redPointPollsTheUserServiceUntilItSaysStop() throws Exception {
        RedPointManager.getInstance().enabled = true;
        login();
        // Two replies queued for uid7, which the first check reports as an unacknowledged count of
        // 2.
        server.reply("uid7");
        server.reply("uid7");
        final List<Intent> counts = receive(".lilithpsp.redpoint");

        LilithPSP.startRedPointTimer();
        await(() -> counts.size() == 1);
        assertEquals(2, counts.get(0).getIntExtra("unack_num", -1));
        assertTrue(RedPointManager.getInstance().shown);
        assertNotNull("an open ticket keeps polling", PspManager.getInstance().pollTimer);
        // The first request is the status check, carrying app_uid and the stored tempid.
        LoopbackServer.Request status = server.received().get(0);
        assertEquals("/http/user-service/userstatus", status.path);
        assertEquals("uid7", status.param("app_uid"));
        assertEquals(TempIdStore.getTempId(app), status.param("tempid"));

        // The player reads the replies and the ticket closes; then the next 60-second tick.
        read(server.baseUrl() + "?app_id=app1&visitor_uid=v&app_uid=uid7");
        // With the ticket closed, the next check must report 0, hide the red point and clear
        // pollTimer.
        server.close("uid7");
        PspManager.runStatusCheck(PspManager.getInstance());
        await(() -> counts.size() == 2);
        assertEquals(0, counts.get(1).getIntExtra("unack_num", -1));
        assertFalse(RedPointManager.getInstance().shown);
        assertNull(PspManager.getInstance().pollTimer);
    }

    @Test
    public void debugSwitchesReachTheWebViewTheTrackerAndTheRequests() throws Exception {
        // Both switches are set before login, so the page, the tracker and the requests are
        // expected to see them.
        LilithPSP.setDebug(1);
        LilithPSP.setParkSDKDebug(true);
        login();
        ActivityController<LilithPSPMainActivity> page = showPage();

        assertTrue(RecordingWebView.debuggingEnabled);
        assertEquals("1", Uri.parse(shadowOf(page.get().mWebView).getLastLoadedUrl()).getQueryParameter("lilith_sdk_isdebug"));
        PspManager.runStatusCheck(PspManager.getInstance());
        // The status request also carries lilith_sdk_isdebug 1.
        assertEquals("1", server.received().get(0).param("lilith_sdk_isdebug"));
        LilithPSP.hide();
        // With the tracker's debug switch on, hide is logged under PspTracker.TAG.
        assertEquals("PSP FQA hide", ShadowLog.getLogsForTag(PspTracker.TAG).get(0).msg);
    }

    @Test
    public void pollingPausesWhileThePageIsOpenAndAFailedCheckChangesNothing() throws Exception {
        // The red point starts out shown, so a failed check that changed it would show up below.
        RedPointManager.getInstance().shown = true;
        List<Intent> counts = receive(".lilithpsp.redpoint");
        login();
        // An empty appId is expected to make the status checks fail.
        PspConfig.get().appId = "";
        LilithPSP.startRedPointTimer();
        await(() -> server.received().size() == 1);

        ActivityController<LilithPSPMainActivity> page = showPage();
        // Polling stops while the page is open; stopping the page starts it again, and a second
        // request follows.
        assertNull(PspManager.getInstance().pollTimer);
        page.pause().stop();
        assertNotNull(PspManager.getInstance().pollTimer);
        await(() -> server.received().size() == 2);
        // Neither failed check sent a count, and the red point stays shown.
        assertTrue(counts.isEmpty());
        assertTrue(RedPointManager.getInstance().shown);
    }

    /**
     * Reads the whole response as UTF-8 text.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
