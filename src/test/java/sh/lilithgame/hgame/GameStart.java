package sh.lilithgame.hgame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galnotra.sdk.SdkManager;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import standin.SdkServer;

/**
 * Starts the game's screen as Android does (the Application from the manifest, then AppActivity
 * through create, start and resume), with the SDK's host setting pointed at the SDK server
 * stand-in and the game's native side in NativeGame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeGame.class, instrumentedPackages = "sh.lilithgame.hgame.IJavaInterface")
public abstract class GameStart {
    protected SdkServer sdkServer = new SdkServer();
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startGame() throws Exception {
        NativeGame.take();
        HttpsURLConnection.setDefaultSSLSocketFactory(SdkServer.clientSocketFactory());
        SdkManager.getInstance().getConfig().setSdkHostUrl(sdkServer.startTls());
        SdkManager.getInstance().getConfig().setSDKDebug(true);
        beforeStart();
        controller = Robolectric.buildActivity(AppActivity.class, launchIntent()).setup();
        activity = controller.get();
        // The SDK config comes back: the game's init runs, or the retry dialog shows.
        await(() -> gameInitRan() || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** What the device or the servers are like before the game starts. */
    protected void beforeStart() {
    }

    /** The game's init (gotoInit) has run: its last step has player support listening. */
    protected boolean gameInitRan() {
        return listens(activity.getPackageName() + ".lilithpsp.action");
    }

    /** Some receiver of the app listens for the action. */
    protected boolean listens(String action) {
        for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until done, for up to ten seconds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    @After
    public void closeGame() {
        if (!activity.isDestroyed()) {
            activity.finish();
            controller.pause().stop().destroy();
        }
        sdkServer.stop();
    }

    /** The intent the game is launched with; null for a plain launch. */
    protected Intent launchIntent() {
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's call IJavaInterface.invoke("callApp", {"msg": action, key: value, ...}). */
    protected static String callApp(String action, String... keysAndValues) throws Exception {
        JSONObject params = new JSONObject().put("msg", action);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return IJavaInterface.invoke("callApp", params.toString());
    }
}
