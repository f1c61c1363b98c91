/*
 * Shared setup and helpers for the forum tests. Each test starts a local ForumServer, points the
 * forum at its config URL through a system property, creates a plain game activity and initializes
 * LilithForum with it. The helpers follow the order the tests need: log in, wait until the
 * config's server URL lands in the forum screen's shared preferences, ask LilithForum to show,
 * then build the forum activity from the intent the game activity started. Talk with the page
 * happens on the WebView shadow: jsbridge URLs go to its client, parameter requests are answered
 * through the registered JavaScript interface, and replies are read from the last loaded
 * javascript: URL.
 */
package sh.lilith.lilithforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.function.BooleanSupplier;

import sh.lilith.lilithforum.activities.LilithForumMainActivity;
import sh.lilith.lilithforum.common.LilithForumJavascriptCallbackHelper;
import standin.ForumServer;

/** The game's side for the forum tests: a launcher activity, the stand-in server and the page. */
public abstract class ForumTestBase {
    public ForumServer server;
    public Application app;
    public Activity game;

    @Before
    public void startGame() throws Exception {
        server = new ForumServer();
        server.start();
        // The property must be set before LilithForum.init; it is cleared in stopServer so that a
        // later test cannot pick up a stopped server's URL.
        System.setProperty("lilithforum.env_url", server.configUrl());
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The game activity given here is the one that show() later starts the forum screen from.
        LilithForum.init(game);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("lilithforum.env_url");
    }

    public void login(String serverId) {
        // Only the server id varies between tests; the other login arguments are fixed.
        LilithForum.login("u1", "Ann", "tok1", serverId, 1700000000L, "fr_FR");
    }

    public SharedPreferences screenPrefs() {
        // Mode 0 is MODE_PRIVATE, and the file is named after the forum activity's class, matching
        // the preferences that activity writes.
        return app.getSharedPreferences(LilithForumMainActivity.class.getName(), 0);
    }

    /** Logs in on server s1 and waits until the config is stored. */
    public String loginAndLoadConfig() {
        login("s1");
        // The config arrives asynchronously, so this polls until the server URL key appears.
        waitFor(() -> screenPrefs().contains(LilithForumMainActivity.SP_PARAM_SERVER_URL));
        return screenPrefs().getString(LilithForumMainActivity.SP_PARAM_SERVER_URL, null);
    }

    /** Starts the forum screen that the game activity asked for. */
    public ActivityController<LilithForumMainActivity> startRequestedForum() {
        // getNextStartedActivity takes the intent off the shadow's queue, so each show() request
        // is consumed once.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LilithForumMainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LilithForumMainActivity.class, intent).setup();
    }

    public LilithForumMainActivity openForum() {
        loginAndLoadConfig();
        LilithForum.show();
        return startRequestedForum().get();
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 seconds. Each round idles the main looper so posted callbacks run,
        // checks the condition, fails once the deadline has passed and otherwise sleeps 20 ms so
        // background work such as server requests can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The gallery's side of MediaStore.Images.Media.insertImage, which Robolectric can't decode a
     * file for: it takes a file that exists.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowGallery {
        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String name, String description)
                throws FileNotFoundException {
            // A path that is not an existing file raises FileNotFoundException; otherwise a
            // content URI ending in the name is returned without reading the file.
            if (!new File(path).isFile()) throw new FileNotFoundException(path);
            return "content://media/external/images/media/" + name;
        }
    }

    /** The WebView that keeps whether its pages were made inspectable. */
    @Implements(WebView.class)
    public static class ShadowInspectedWebView extends ShadowWebView {
        /**
         * Static, so it holds the last value set through any WebView until a test resets it.
         */
        public static boolean debuggingEnabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debuggingEnabled = enabled;
        }
    }

    public static String lastUrl(LilithForumMainActivity forum) {
        // The native side speaks to the page by loading javascript: URLs, so the last loaded URL
        // is the latest message sent to the page.
        return shadowOf(forum.mWebView).getLastLoadedUrl();
    }

    /** The page opens a jsbridge:// url. */
    public static void bridge(LilithForumMainActivity forum, String url) {
        WebView webView = forum.mWebView;
        // Calls the client's override directly, as a navigation by the page would, and ignores its
        // return value.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The page answers Bridge.getParam(handler) the way the native side asked it to. */
    public static void answerParam(LilithForumMainActivity forum, String handler, JSONObject params) {
        // First checks that the native side asked for exactly this handler's parameters, then
        // makes the call the page's script would make, passing the JSON as a string.
        assertEquals("javascript:LilithForumJavascriptCallbackHelper.getParamString(Bridge.getParam(" + handler + "), '"
                + handler + "');void(0);", lastUrl(forum));
        ((LilithForumJavascriptCallbackHelper) shadowOf(forum.mWebView)
                .getJavascriptInterface("LilithForumJavascriptCallbackHelper")).getParamString(params.toString(), handler);
    }

    /** Waits for the Bridge.postMessage that answers handler, and gives its message. */
    public static JSONObject reply(LilithForumMainActivity forum, String handler) throws Exception {
        // Each reply is loaded as javascript:Bridge.postMessage(json);void(0); and the JSON is cut
        // out by dropping that prefix and suffix; matching on the handler skips replies meant for
        // other handlers.
        String prefix = "javascript:Bridge.postMessage(";
        waitFor(() -> {
            String url = lastUrl(forum);
            return url != null && url.startsWith(prefix) && url.contains("\"handler\":\"" + handler + "\"");
        });
        String url = lastUrl(forum);
        return new JSONObject(url.substring(prefix.length(), url.length() - ");void(0);".length()));
    }
}
