/*
 * Checks that the launch intent's data reaches the game through callApp until the game clears it,
 * and that a later intent brings new data. The intent comes from the launchIntent override, which
 * GameStart's setup passes to buildActivity. The second test checks that lines the game logs and
 * the uid it sets end up in the crash report file.
 */
package sh.lilithgame.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

/** Job 9: launch and notification data for the game, and the crash reporter's lines. */
public class LaunchDataTest extends GameStart {

    @Override
    protected Intent launchIntent() {
        // The query parameter "from" and the jump extra are the two entries the first test expects
        // back in the bundle.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("hgame://open?from=push"))
                .putExtra(IPlatform.NOTIFICATION_JUMP_KEY, "mail");
    }

    @Test
    public void launchDataReachesTheGameUntilClearedAndANewIntentBringsMore() throws Exception {
        JSONObject data = new JSONObject(callApp("getIntentBundle"));
        assertEquals("push", data.getString("from"));
        assertEquals("mail", data.getString(IPlatform.NOTIFICATION_JUMP_KEY));
        assertEquals("mail", callApp("getNotificationJumpId"));

        // Once cleared, the bundle reads as "{}" and the jump id as an empty string, not null.
        callApp("clearIntentBundle");
        assertEquals("{}", callApp("getIntentBundle"));
        assertEquals("", callApp("getNotificationJumpId"));

        // Delivered through newIntent, so the new jump id is read even after a clear.
        controller.newIntent(new Intent().putExtra(IPlatform.NOTIFICATION_JUMP_KEY, "shop"));
        assertEquals("shop", callApp("getNotificationJumpId"));
    }

    @Test
    public void aCrashIsWrittenWithTheGamesLinesAndUid() throws Exception {
        assertEquals("", IJavaInterface.invoke("log2bugly", "{\"msg\":\"entered level 3\"}"));
        assertEquals("", callApp("setBuglyUid", "uid", "10086"));
        // Calling the default handler directly records a crash without throwing on the test
        // thread.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        File[] reports = new File(activity.getFilesDir(), "crash").listFiles();
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
        assertTrue(report.contains("user: 10086"));
        assertTrue(report.contains("log: entered level 3"));
        assertTrue(report.contains("IllegalStateException: boom"));
    }
}
