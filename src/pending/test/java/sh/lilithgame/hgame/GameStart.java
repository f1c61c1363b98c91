package sh.lilithgame.hgame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the game's screen as Android does (the Application from the manifest, then AppActivity
 * through create, start and resume), with the game's native side in NativeGame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeGame.class, instrumentedPackages = "sh.lilithgame.hgame.IJavaInterface")
public abstract class GameStart {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startGame() {
        NativeGame.take();
        controller = Robolectric.buildActivity(AppActivity.class, launchIntent()).setup();
        activity = controller.get();
        idle();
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
