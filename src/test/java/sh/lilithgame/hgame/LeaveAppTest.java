/*
 * Each test sends a callApp action and checks its effect through Robolectric shadows: the intent
 * the activity started, what NativeGame.take() returns, or whether the process was killed. Return
 * values show success as "" and failure as "error".
 */
package sh.lilithgame.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/** Job 5: the callApp actions that leave the app; and the game's own restart and exit. */
public class LeaveAppTest extends GameStart {

    @Test
    public void openUrlViewsTheUrl() throws Exception {
        assertEquals("", callApp("openUrl", "url", "https://news.example/today"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://news.example/today", started.getDataString());
    }

    @Test
    public void launchAppDetailOpensTheStorePageAndTellsTheGame() throws Exception {
        // "url" carries the app id and "market" the store's package, which is set on the intent.
        assertEquals("", callApp("launchAppDetail", "url", "com.example.game", "market", "com.android.vending"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", started.getDataString());
        assertEquals("com.android.vending", started.getPackage());
        // The game hears back as a pipe-separated message whose trailing fields are empty.
        assertEquals(Collections.singletonList("launchAppDetailReview|success|||"), NativeGame.take());
    }

    @Test
    public void withNoAppToOpenItTheGameIsToldItFailed() throws Exception {
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so both actions take their failure path.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("error", callApp("openUrl", "url", "https://news.example/today"));
        callApp("launchAppDetail", "url", "com.example.game", "market", "");
        assertEquals(Collections.singletonList("launchAppDetailReview|failed|||"), NativeGame.take());
    }

    @Test
    public void jumpAppSettingOpensTheAppsDetails() throws Exception {
        assertEquals("", callApp("jumpAppSetting"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
    }

    @Test
    public void restartGameStartsTheGameAgainAndEndsTheProcess() throws Exception {
        assertEquals("", callApp("restartGame"));
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), again.getComponent().getClassName());
        // Restart means both a fresh AppActivity and a killed own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitAppClosesTheScreenForGood() throws Exception {
        assertEquals("", callApp("exitApp"));
        // idle() runs work posted to the main looper before the finishing check.
        idle();
        assertTrue(activity.isFinishing());
        // Destroying here makes GameStart's closeGame skip its own teardown, since the activity is
        // then destroyed.
        controller.pause().stop().destroy();
        // No new activity and no kill tell exit apart from restart.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
