/*
 * Drives the terms consent screens. On ProtocolV2Activity, accepting stores the EULA version, the
 * links open in an in-screen web view, and declining goes through a confirm layer before quitting.
 * On ProtocolActivity in dialog style, declining shows a warning dialog; the CommonTitleActivity
 * frame around the terms is checked too. A quit shows up two ways: as a broadcast whose action is
 * the SDK data directory path with extra type 2, counted by quitBroadcasts, and as a process kill
 * that ShadowProcess records once the main looper has advanced 300 ms. Each test starts SdkManager
 * afresh and clears recorded kills, and afterwards the orientation is reset to -1.
 */
package com.galnotra.sdk.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;

import com.galnotra.sdk.FileUtils;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.UrlClickSpan;
import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;
import com.galnotra.sdk.base.activity.CommonTitleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.List;

/** Jobs 1 and 2: consent to the terms, on the common title screen and on the V2 screen. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolScreensTest {

    private Context context;

    @Before
    public void startSdk() {
        context = RuntimeEnvironment.getApplication();
        SdkManager.getInstance().init(context);
        // Without this, kills recorded in an earlier test would make wasKilled true before this
        // test's decline.
        ShadowProcess.clearKilledProcesses();
    }

    private long storedEulaVersion() {
        // Reads 0 when nothing has been stored; accepting stores the given version, and declining
        // stores -1.
        return context.getSharedPreferences(SdkConstants.PrefKeys.versionNotifyKey, 0).getLong("eula_version", 0);
    }

    private int quitBroadcasts() {
        int count = 0;
        // Scans the application's broadcasts, so the count covers every quit sent during this
        // test.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SdkConstants.SdkPaths.getSdkDataDir(context).equals(intent.getAction()) && intent.getIntExtra("type", 0) == 2) {
                count++;
            }
        }
        return count;
    }

    /** The intent the UI-less login builds when the server's EULA is newer (shouldShowTermView). */
    private ProtocolV2Activity openV2(long eulaVersion) {
        // The version passed here is what the screen stores on accept, as with 7 in the first
        // test.
        Intent intent = new Intent(context, ProtocolV2Activity.class).putExtra("eula_version", eulaVersion);
        return Robolectric.buildActivity(ProtocolV2Activity.class, intent).setup().get();
    }

    @Test
    public void v2AcceptStoresTheVersionAndTheTermsOpenInTheOverlay() {
        // The V2 screen opens with the agree group showing.
        ProtocolV2Activity activity = openV2(7);
        assertEquals(View.VISIBLE, activity.group2Layout.getVisibility());

        // The terms text holds two clickable links, and the first one loads DEFAULT_TERMS_URL into
        // the web view overlay.
        UrlClickSpan[] links = ((Spanned) activity.contentText.getText()).getSpans(0, activity.contentText.length(), UrlClickSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(activity.contentText);
        assertEquals(View.VISIBLE, activity.webViewContainer.getVisibility());
        assertEquals(ProtocolV2Activity.DEFAULT_TERMS_URL, shadowOf(activity.webHelper.webView).getLastLoadedUrl());
        // While the overlay is open, back is consumed and closes the overlay, not the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, activity.webViewContainer.getVisibility());

        // Accepting answers RESULT_OK, finishes the screen and stores the version given in the
        // intent.
        activity.group2ConfirmButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(7, storedEulaVersion());
    }

    @After
    public void resetOrientation() {
        // Undoes the orientation that one test sets through the LilithSDK singleton.
        LilithSDK.getInstance().setOrientation(-1);
    }

    @Test
    public void v2DeclineWarnsThenExits() {
        // The orientation set on LilithSDK is applied to the screen when it opens.
        LilithSDK.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        ProtocolV2Activity activity = openV2(8);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // A first decline only opens the confirm layer, and the layer's back button returns to the
        // terms without finishing.
        activity.group2CancelButton.performClick();
        assertEquals(View.VISIBLE, activity.confirmContentLayout.getVisibility());
        activity.confirmBackButton.performClick();
        assertEquals(View.VISIBLE, activity.contentShowLayout.getVisibility());
        assertFalse(activity.isFinishing());

        activity.group2CancelButton.performClick();
        // Declining again and confirming stores -1, sends one quit broadcast and finishes the
        // screen; the kill comes only after the looper is advanced.
        activity.noAgreeButton.performClick();
        assertEquals(-1, storedEulaVersion());
        assertEquals(1, quitBroadcasts());
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void v2WithTheCallbackAnswersOkOnDecline() {
        // With protocol_style 2, declining answers RESULT_OK at once and the confirm layer stays
        // hidden.
        Intent intent = new Intent(context, ProtocolV2Activity.class).putExtra("protocol_style", 2);
        ProtocolV2Activity activity = Robolectric.buildActivity(ProtocolV2Activity.class, intent).setup().get();
        activity.group2CancelButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(View.GONE, activity.confirmContentLayout.getVisibility());
    }

    /**
     * Each call builds a new screen of the given style and returns only once its terms text has
     * loaded.
     */
    private ProtocolActivity openLegacy(int style) throws InterruptedException {
        Intent intent = new Intent(context, ProtocolActivity.class).putExtra(ProtocolActivity.STYLE_KEY, style);
        ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        // The text is read on a background thread: wait in real time too, for up to ten seconds.
        for (int i = 0; i < 1000 && activity.contentView.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The loaded text must equal the raw protocol resource exactly.
        assertEquals(FileUtils.readRawResource(context, R.raw.lilith_sdk_abroad_protocol), activity.contentView.getText().toString());
        return activity;
    }

    @Test
    public void legacyDialogAcceptsOrWarnsAndExits() throws InterruptedException {
        // Accepting answers RESULT_OK and finishes. On a decline, the warning's positive button
        // dismisses it and keeps the screen open.
        ProtocolActivity accepted = openLegacy(ProtocolActivity.STYLE_DIALOG);
        accepted.confirmButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        assertTrue(accepted.isFinishing());

        ProtocolActivity declined = openLegacy(ProtocolActivity.STYLE_DIALOG);
        declined.cancelButton.performClick();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.lilith_sdk_abroad_protocol_warning), shadowOf(warning).getMessage().toString());
        assertTrue(warning.isShowing());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(warning.isShowing());
        assertFalse(declined.isFinishing());

        // A second decline, answered with the warning's negative button, quits: one broadcast, the
        // screen finishing and, after 300 ms, the process kill.
        declined.cancelButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, quitBroadcasts());
        assertTrue(declined.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Job 2: the title screen around the terms: its scale, background, title bar and back button. */
    @Test
    public void commonTitleScreenHostsTheContentAndGoesBack() {
        // The 0.8 scale extra is applied to the root layout, and it is also read back through the
        // activity's getScaleY.
        Intent intent = new Intent(context, ProtocolActivity.class).putExtra(CommonTitleActivity.APPENDED_SCALE, 0.8f);
        ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        assertEquals(0.8f, activity.rootLayout.getScaleX(), 0.001f);
        assertEquals(0.8f, activity.getScaleY(), 0.001f);
        assertEquals(context.getColor(R.color.lilith_sdk_common_background),
                ((android.graphics.drawable.ColorDrawable) activity.rootLayout.getBackground()).getColor());
        // The title bar is shown, the right button and the bottom button group are hidden, and the
        // terms view sits inside the content layout.
        assertEquals(View.VISIBLE, activity.titleLayout.getVisibility());
        assertEquals(View.GONE, activity.rightButton.getVisibility());
        assertEquals(View.GONE, activity.buttonGroup.getVisibility());
        assertTrue(activity.contentView.getParent() != null && isInside(activity.contentView, activity.contentLayout));

        // The left title button closes the screen.
        activity.leftButton.performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Walks up the parents until the ancestor is found. The top of a view tree has a parent that
     * is not a View, and the walk stops there before the next cast would fail.
     */
    private static boolean isInside(View view, View ancestor) {
        for (Object parent = view.getParent(); parent != null; parent = ((View) parent).getParent()) {
            if (parent == ancestor) {
                return true;
            }
            if (!(parent instanceof View)) {
                return false;
            }
        }
        return false;
    }
}
