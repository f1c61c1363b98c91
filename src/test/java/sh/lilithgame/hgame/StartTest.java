/*
 * Starts the game's activity through the GameStart base and checks the start-up order: the
 * engine's GL view and window are set up, the SDK's first request to the fake server is the
 * version query, and the game's init runs after it. The other tests check four things. The
 * Application hands itself and the device locale to the SDK and stops its listening on terminate.
 * Pause and resume reach the SDK. Back stays in the game while volume keys are told to it. In
 * television mode a dialog finishes the activity.
 */
package sh.lilithgame.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.base.BaseActivity;
import com.lilithgame.hgame.gp.R;

import java.util.Collections;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sh.lilith.lilithchat.open.LilithChat;

/**
 * Jobs 1 to 3: the game's screen starts, the Application starts and ends the SDK, and the screen's
 * lifecycle and keys go on.
 */
public class StartTest extends GameStart {

    @Test
    public void theScreenStartsTheEngineThenAfterTheSdkConfigTheGamesInit() {
        assertEquals(R.style.AppTheme, activity.getThemeResId());
        // FLAG_KEEP_SCREEN_ON is tested as one bit of the window's flags, since other flags may be
        // set beside it.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(Cocos2dxGLSurfaceView.getInstance(), activity.getGLSurfaceView());
        // The server's first recorded request is the SDK version query, the config that the game's
        // init comes after.
        assertEquals("/v2/api/sdk/version", sdkServer.received().get(0).path);
        // The game's init: the forum and player support listen for their requests.
        assertTrue(listens(activity.getPackageName() + ".lilithforum.action"));
        assertTrue(gameInitRan());
    }

    @Test
    public void theApplicationStartsTheSdkInTheDevicesLocaleAndEndsIt() {
        LilithSDK sdk = LilithSDK.getInstance();
        assertSame(activity.getApplication(), sdk.getApplication());
        // The SDK's locale must equal the JVM default, which Robolectric gives as the device
        // locale.
        assertEquals(Locale.getDefault(), sdk.getLocale());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, BaseActivity.getScreenOrientation());

        // onTerminate is called by hand; afterwards nothing may still listen on the SDK data
        // directory path.
        activity.getApplication().onTerminate();
        assertFalse(listens(SdkConstants.SdkPaths.getSdkDataDir(activity)));
    }

    @Test
    public void theLifecycleReachesTheSdkBackStaysInTheGameAndVolumeKeysAreToldToIt() {
        controller.pause().resume();
        assertSame(activity, LilithSDK.getInstance().getActivity());

        // A one-element array lets the lambda count presses; a captured local int couldn't be
        // changed inside it.
        int[] backs = {0};
        LilithChat.setLilithChatNativeEventListener(() -> backs[0]++);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Down and up make one press, so a count of 1 means the listener hears once per press, not
        // once per key event.
        assertEquals("one press, one back", 1, backs[0]);
        // Back is kept by the game: the activity doesn't finish, and focus is on the GL view.
        assertFalse(activity.isFinishing());
        assertTrue(activity.getGLSurfaceView().hasFocus());

        // onKeyDown returns false, leaving the volume key to the system, while the game still gets
        // a volume_change line with "up".
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(Collections.singletonList("volume_change|up|||"), NativeGame.take());
    }

    @Test
    public void onATelevisionTheGameRefusesToRun() {
        shadowOf(activity.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // The television mode is set before pause and resume, so the check made on the way back
        // sees it.
        controller.pause().resume();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Clicking the positive button is what finishes the activity; idle lets the dismissal run
        // before the dialog is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
