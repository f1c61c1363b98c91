package sh.lilithgame.hgame;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Runtime permissions for the game. The answer to requestPermission reaches the game as the event
 * "requestPermission" with the permission and "True" (granted) or "False".
 */
public class PermissionUtil {
    /** The request code of the game's own requests; other codes are someone else's. */
    public static final int REQUEST_CODE = 0x4701;

    public static boolean checkPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** Called from the game's thread; the request is made on the main thread. */
    public static void requestPermission(final Activity activity, final String permission) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
            }
        });
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            IJavaInterface.nativeMsgCallback("requestPermission", permissions[i], granted ? "True" : "False");
        }
    }
}
