/*
 * Robolectric tests drive the forum SDK against a loopback HTTP server: login and the server
 * config load, opening and closing the forum screen, the game's action broadcast, leaving the
 * screen, and the page's bridge requests to save or pick images. Most tests start from
 * loginAndLoadConfig or openForum in the base class. They then read what the screen loaded, what
 * the server received, or which broadcasts and activity starts the shadow application recorded.
 * Results that arrive later are polled for with waitFor, or pushed through by idling the main
 * looper, before the assertions run. The last tests call the config, file and bitmap helpers
 * directly.
 */
package sh.lilith.lilithforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.List;
import java.util.stream.Collectors;

import sh.lilith.lilithforum.activities.LilithForumMainActivity;
import standin.LoopbackServer;

/**
 * The base class's gallery and web view shadows stand in for the real ones in every test here; the
 * web view shadow records debuggingEnabled, which the show test reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ForumTestBase.ShadowGallery.class, ForumTestBase.ShadowInspectedWebView.class})
public class LilithForumTest extends ForumTestBase {

    @Test
    public void loginKeepsTheSessionStoresTheServerConfigAndAnnouncesIt() {
        // The returned value is the forum address from the loaded config, and it is expected to be
        // the server base plus /forum/.
        String serverUrl = loginAndLoadConfig();

        assertEquals("tok1", ForumConfig.getInstance().sessionToken);
        // The first request the server saw is the config load, and it must carry the game server
        // s1 as env_id.
        assertEquals("s1", server.received().get(0).param("env_id"));
        assertEquals(server.baseUrl() + "/forum/", serverUrl);
        assertEquals("s1", screenPrefs().getString(LilithForumMainActivity.SP_PARAM_GAME_SERVER, null));
        // The SDK version code is kept under the key version in a preferences file named after the
        // package plus .lilithforum.
        assertEquals(SdkVersion.VERSION_CODE, app.getSharedPreferences(app.getPackageName() + ".lilithforum", 0).getInt("version", 0));
        // Login is announced to the game as a broadcast whose action is the package name plus
        // .lilithforum.login.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> (app.getPackageName() + ".lilithforum.login").equals(i.getAction())));
    }

    @Test
    public void showLoadsTheForumWithTheSessionAndHideClosesIt() throws Exception {
        List<Integer> events = new ArrayList<>();
        // The callback appends each event type, so the list keeps the order in which the SDK
        // reported events.
        LilithForum.setCallback(events::add);
        loginAndLoadConfig();
        LilithForum.show();
        ActivityController<LilithForumMainActivity> controller = startRequestedForum();
        LilithForumMainActivity forum = controller.get();

        Uri loaded = Uri.parse(lastUrl(forum));
        // The page URL is the configured forum URL with forum_id=1 as its first query parameter,
        // followed by the session values checked below.
        assertTrue(lastUrl(forum).startsWith(server.baseUrl() + "/forum/?forum_id=1&"));
        assertEquals(ConfigReader.getResourceString(app, "lilith_sdk_app_id", null), loaded.getQueryParameter("app_id"));
        assertEquals("tok1", loaded.getQueryParameter("app_token"));
        assertEquals("u1", loaded.getQueryParameter("role_id"));
        assertEquals("s1", loaded.getQueryParameter("game_server"));
        // The locale fr_FR goes both into the query and into the activity's own resource
        // configuration.
        assertEquals("fr_FR", loaded.getQueryParameter("locale"));
        assertEquals(Locale.FRANCE, forum.getResources().getConfiguration().getLocales().get(0));
        // Opening the exact URL the screen loaded shows the loopback server answers it with 200.
        assertEquals(200, ((HttpURLConnection) new URL(lastUrl(forum)).openConnection()).getResponseCode());
        // In this run no debug switch is set, so web content debugging must stay off.
        assertFalse(ShadowInspectedWebView.debuggingEnabled);

        // hide only finishes the screen; destroying it afterwards lets the close event through, so
        // the list must hold a report event and then close, in that order.
        LilithForum.hide();
        assertTrue(forum.isFinishing());
        controller.destroy();
        assertEquals(Arrays.asList(ForumEventNotifier.TYPE_REPORT, ForumEventNotifier.TYPE_CLOSE), events);
    }

    @Test
    public void theActionBroadcastOpensTheGivenPageOfTheForumsServer() {
        String serverUrl = loginAndLoadConfig();
        // A page on the forum's own server, with a hash route after the address.
        String page = serverUrl + "#/post?id=7";
        // Type 1000 together with a url extra asks the SDK to open that page.
        app.sendBroadcast(new Intent(app.getPackageName() + ".lilithforum.action").putExtra("type", 1000).putExtra("url", page));
        // The broadcast is handled later, so wait until the game activity has recorded the forum
        // start.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        LilithForumMainActivity forum = startRequestedForum().get();

        Uri loaded = Uri.parse(lastUrl(forum));
        assertEquals("/forum/", loaded.getPath());
        assertEquals("tok1", loaded.getQueryParameter("app_token"));
        // The session parameters go into the query, and the hash route is kept as the fragment
        // behind them.
        assertEquals("/post?id=7", loaded.getFragment());

        // The URL is on another host and only contains the forum address in its query, so it is
        // not opened as given; the forum's own URL with forum_id=1 is loaded instead.
        LilithForum.showPage("https://elsewhere.example/?from=" + serverUrl);
        assertTrue(lastUrl(startRequestedForum().get()).startsWith(serverUrl + "?forum_id=1&"));
    }

    @Test
    public void leavingTheForumRenewsTheSessionAndReportsTheOnlineTime() throws Exception {
        loginAndLoadConfig();
        LilithForum.show();
        ActivityController<LilithForumMainActivity> forum = startRequestedForum();

        // Pausing and stopping the screen counts as leaving; after ONLINE_TIME_DELAY_MS of
        // main-looper time exactly two API calls are expected.
        forum.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ForumManager.ONLINE_TIME_DELAY_MS));
        waitFor(() -> apiCalls().size() == 2);

        List<LoopbackServer.Request> calls = apiCalls();
        // First comes a quick login that renews the session with the current token tok1, then the
        // OSS log upload whose first event is user_logout.
        assertEquals(ApiPaths.QUICK_LOGIN_PATH, calls.get(0).path);
        assertEquals("tok1", new JSONObject(calls.get(0).bodyText()).getString("app_token"));
        assertEquals(ApiPaths.OSS_LOGS_PATH, calls.get(1).path);
        JSONObject event = new JSONObject(calls.get(1).bodyText()).getJSONArray("logs").getJSONObject(0);
        assertEquals("user_logout", event.getString("event"));
    }

    // Only /api/v1/ requests are kept, so the config and page fetches made earlier don't shift the
    // indices.
    private List<LoopbackServer.Request> apiCalls() {
        return server.received().stream().filter(r -> r.path.startsWith("/api/v1/")).collect(Collectors.toList());
    }

    @Test
    public void aConfigThatFailsToLoadGoesToTheErrorLog() {
        // Login with an empty argument, after which the config load is expected to fail.
        login("");
        String errorLog = app.getPackageName() + ".lilith.error.log";
        // The failure is reported as a broadcast whose action is the package name plus
        // .lilith.error.log.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> errorLog.equals(i.getAction())));

        Intent log = shadowOf(app).getBroadcastIntents().stream().filter(i -> errorLog.equals(i.getAction())).findFirst().get();
        assertEquals(ErrorLogReporter.LOG_TYPE_LOAD_SERVER_CONFIG, log.getStringExtra("log_type"));
        // log_info begins with the user id, here u1.
        assertTrue(log.getStringExtra("log_info").startsWith("userId=u1, "));
        // A failed load must leave no forum URL in the screen's preferences.
        assertTrue(!screenPrefs().contains(LilithForumMainActivity.SP_PARAM_SERVER_URL));
    }

    @Test
    public void permissionIsExplainedThenAskedAndTheImageSavedOnce() throws Exception {
        LilithForumMainActivity forum = openForum();
        // The page asks to save an image under handler 8; answerParam then plays the page
        // answering the parameter request with an image URL on the loopback server.
        bridge(forum, "jsbridge://lilith_forum_save_image?handler=8");
        answerParam(forum, "8", new JSONObject().put("url", server.baseUrl() + "/image"));

        // Before the system prompt, a rationale dialog with the album permission text appears; its
        // positive button leads to the request.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(forum.getString(R.string.lilithchat_sdk_extension_menu_album_permission_explain),
                shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(forum).getLastRequestedPermission();
        assertEquals(LilithForumMainActivity.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE, asked.requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the result itself, so the grant is set on the app and the
        // callback is invoked by hand.
        forum.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // The page is answered under handler 8 with success true.
        assertTrue(reply(forum, "8").getJSONObject("data").getBoolean("success"));
        // The save is given time to finish, and the looper is idled to deliver its broadcasts;
        // exactly one media scanner broadcast shows the image was saved and announced only once.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count());
    }

    @Test
    public void permanentlyDeniedPermissionLeadsToTheSettingsAndBackToTheChooser() {
        LilithForumMainActivity forum = openForum();
        bridge(forum, "jsbridge://lilith_forum_select_image?handler=1");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(forum).getLastRequestedPermission();
        // Both requested permissions come back denied, which here is expected to bring up the
        // Settings button.
        forum.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        String settings = forum.getString(R.string.lilithchat_sdk_settings);
        // The button is looked up by its text anywhere under the content view, since the code
        // holds no reference to it.
        waitFor(() -> findButton(forum.findViewById(android.R.id.content), settings) != null);
        findButton(forum.findViewById(android.R.id.content), settings).performClick();
        // The button starts the app's details screen in the system settings, for a result.
        ShadowActivity.IntentForResult settingsScreen = shadowOf(forum).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settingsScreen.intent.getAction());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(forum).receiveResult(settingsScreen.intent, android.app.Activity.RESULT_CANCELED, null);
        // The chooser opens; a permission prompt the pump thread may record first is passed over.
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            // Started-for-result intents are taken off the queue one by one until one carries the
            // file chooser request code; any other start is discarded.
            while ((next = shadowOf(forum).getNextStartedActivityForResult()) != null) {
                if (next.requestCode == LilithForumMainActivity.FILE_CHOOSER_JS_RESULT_CODE) return true;
            }
            return false;
        });
    }

    @Test
    public void helpersGiveAnIntegerSettingAsLongAndAWritableCacheFile() throws Exception {
        // An integer resource read as Long must come back as 1L; the default 0L would show the
        // lookup or the conversion missed.
        assertEquals(1L, (long) ConfigReader.getResourceValue(app, "lilith_sdk_version_code", Long.class, 0L));
        // getCacheFile must give a path that can be opened and written.
        try (FileOutputStream out = new FileOutputStream(FileUtils.getCacheFile(app, "note.txt"))) {
            out.write(1);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageHelpersKeepTheCapturedRegionAndAnUnroundedPicture() {
        LinearLayout row = new LinearLayout(app);
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            View half = new View(app);
            half.setBackgroundColor(color);
            row.addView(half, new LinearLayout.LayoutParams(10, 10));
        }
        // Each child is 10 by 10 and they sit side by side, so red covers x 0 to 9 and blue x 10
        // to 19.
        row.measure(0, 0);
        row.layout(0, 0, 20, 10);
        // Rect(10, 0, 20, 10) is the right half, so pixel (5, 5) of the capture maps to x 15 of
        // the row and must be blue.
        assertEquals(Color.BLUE, BitmapUtils.captureView(row, new Rect(10, 0, 20, 10)).getPixel(5, 5));

        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // With all numeric arguments zero, pixel (1, 1) must stay red, so no corner is cut into
        // the picture.
        assertEquals(Color.RED, BitmapUtils.roundCorners(red, 0, 0, 0, false).getPixel(1, 1));
    }

    // Depth-first search that returns the first Button, in child order, whose text equals the
    // given string, or null when none matches; contentEquals compares against the CharSequence the
    // button holds.
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
