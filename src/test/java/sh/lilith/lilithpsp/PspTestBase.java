/*
 * Prepares each player-support test and drives the app the way the game does. The @Before method
 * starts a local support server, points PspConfig's base-URL property at it, resets state kept by
 * singletons and then calls LilithPSP.init; the @After method stops polling before it stops the
 * server. Tests then call login(), call showPage() to bring up the support activity, collect
 * broadcasts with receive(), and run posted work with idle() or await(). RecordingWebView fills a
 * static list with each loaded URL, and that list is emptied during setup.
 */
package sh.lilith.lilithpsp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import sh.lilith.lilithpsp.activities.LilithPSPMainActivity;
import sh.lilith.lilithpsp.utils.AntiShake;
import standin.SupportServer;

/** The game's side of each test: the support servers' stand-in, init and login as the game calls them. */
public abstract class PspTestBase {
    protected SupportServer server;
    protected Application app;
    protected String pkg;

    @Before
    public void startServerAndInit() throws Exception {
        server = new SupportServer();
        server.start();
        // A system property is global to the JVM, so each test replaces the previous test's URL
        // with the address of its own new server.
        System.setProperty(PspConfig.BASE_URL_PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        // The singletons outlive a test: the debounce and the switches start afresh.
        PspManager.getInstance().lastCheckTime = 0;
        AntiShake.getInstance().lastTimes.clear();
        LilithPSP.setDebug(0);
        LilithPSP.setParkSDKDebug(false);
        LilithPSP.init(app, true);
        // The list is emptied after init, so it holds only what this test's own steps load.
        RecordingWebView.loaded.clear();
    }

    @After
    public void stopPollingAndServer() {
        // The PspManager singleton outlives the test, so polling is stopped here and does not
        // carry into the next test.
        PspManager.getInstance().stopPolling();
        server.stop();
    }

    protected void login() {
        // The arguments are fixed values, and the last one is a JSON string whose zone contains a
        // space.
        LilithPSP.login("app1", "uid7", "token7", 42L, "en-US", "psp9", "10.0.0.1", "{\"plat_name\":\"gp\",\"zone\":\"z 1\"}");
    }

    /** The support screen as LilithPSP.show() starts it. */
    protected ActivityController<LilithPSPMainActivity> showPage() {
        // The debounce is reset here too, so every showPage call starts from zero, even when the
        // test has already triggered a check.
        PspManager.getInstance().lastCheckTime = 0;
        LilithPSP.show();
        // Robolectric only records the start, so the activity is built from the recorded intent
        // and set up (create, start, resume), and its posted work is then run.
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<LilithPSPMainActivity> controller = Robolectric.buildActivity(LilithPSPMainActivity.class, started).setup();
        idle();
        return controller;
    }

    protected List<Intent> receive(String actionSuffix) {
        final List<Intent> received = new CopyOnWriteArrayList<>();
        // The returned list starts empty and fills as matching broadcasts are delivered while the
        // looper idles. The action is the package name plus the suffix, and the receiver is not
        // exported to other apps.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(pkg + actionSuffix), Context.RECEIVER_NOT_EXPORTED);
        return received;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: work on other threads posts back to it. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each wait, so a condition that already holds returns
        // without idling. Otherwise each round sleeps 10 ms and then idles, and the assertion
        // fails with "timed out" once 10 s have passed.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** Records every URL and script the support screen loads, and what it asks of remote debugging. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * A copy-on-write list lets a reader remove entries while iterating, as GameHost's loop
         * does.
         */
        public static final List<String> loaded = new CopyOnWriteArrayList<>();
        static boolean debuggingEnabled;

        @Implementation
        protected void loadUrl(String url) {
            // super still runs, so the shadow's own record of the last loaded URL stays current.
            loaded.add(url);
            super.loadUrl(url);
        }

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            // Only the last requested value is kept; the framework method itself does not run.
            debuggingEnabled = enabled;
        }
    }
}
