package sh.lilithgame.hgame;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/**
 * The display cutout (notch) as the game's window sees it. The window must be attached for its
 * insets to be known; before that nothing is found, and the game measures again later.
 */
public class NotchScreenHandler {
    /** The window's insets show a cutout. */
    public static boolean isNotchScreen = false;
    /** A cutout is shown and the user has not hidden it (isNotchSettingsOn_HW). */
    public static boolean isSystemNotchAreaShowing = false;
    /** The vendor setting that hides the notch behind a black bar is on. */
    public static boolean isNotchSettingsOn_HW = false;
    /** Width and height of the cutout's bounding box, in pixels. */
    public static int[] notchSize = new int[]{0, 0};
    public static String notchInfoStr = "";
    /** Height of the system gesture area at the bottom, in pixels. */
    public static int androidBottomGestureBounds = 0;

    public static void initNotchScreenParam(Context context, Window window) {
        try {
            isNotchSettingsOn_HW = Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0) == 1;
            View decor = window.getDecorView();
            WindowInsets insets = decor.getRootWindowInsets();
            if (insets == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                androidBottomGestureBounds = insets.getSystemGestureInsets().bottom;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                    Rect box = new Rect();
                    for (Rect rect : cutout.getBoundingRects()) {
                        box.union(rect);
                    }
                    isNotchScreen = true;
                    notchSize = new int[]{box.width(), box.height()};
                    notchInfoStr = cutout.toString();
                }
            }
            isSystemNotchAreaShowing = isNotchScreen && !isNotchSettingsOn_HW;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
