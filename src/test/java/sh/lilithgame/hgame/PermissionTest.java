/*
 * Drives the runtime-permission path end to end: the game asks by name through callApp with string
 * arguments and reads back "True" or "False". The answer to its own request comes back as one
 * NativeGame line once onRequestPermissionsResult is delivered. The first test takes a camera
 * request from check to grant. The second shows that a result under another request code tells the
 * game nothing, and that the rationale answer follows the package manager's shadow.
 */
package sh.lilithgame.hgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Job 6: runtime permissions asked by the game, with the answer sent back to it. */
public class PermissionTest extends GameStart {
    private static final String CAMERA = Manifest.permission.CAMERA;

    @Test
    public void theAnswerToTheGamesRequestReachesTheGame() throws Exception {
        assertEquals("False", callApp("checkPermission", "permission", CAMERA));
        assertEquals("", callApp("requestPermission", "permission", CAMERA));
        // idle runs the queued main-thread work before the request is read off the activity's
        // shadow.
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);

        // Granting on the application's shadow is what lets the last checkPermission read True;
        // the result call below is what carries the answer to the game.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // NativeGame joins the event and four strings with '|', so here the permission and "True"
        // fill the first two strings and the last two are empty.
        assertEquals(Collections.singletonList("requestPermission|" + CAMERA + "|True||"), NativeGame.take());
        assertEquals("True", callApp("checkPermission", "permission", CAMERA));
    }

    @Test
    public void answersToOthersRequestsAreNotToldAndTheRationaleIsAsked() throws Exception {
        // A code one past PermissionUtil.REQUEST_CODE marks a request the game didn't make, so the
        // game must hear nothing.
        activity.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE + 1, new String[]{CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(NativeGame.take().isEmpty());

        assertEquals("False", callApp("shouldShowRequestPermissionRationale", "permission", CAMERA));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertEquals("True", callApp("shouldShowRequestPermissionRationale", "permission", CAMERA));
    }
}
