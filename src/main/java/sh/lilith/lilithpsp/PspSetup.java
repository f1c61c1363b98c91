package sh.lilith.lilithpsp;

import android.app.Activity;
import android.view.WindowManager;

public class PspSetup {
    /**
     * The support page holds text inputs: its window shrinks above the soft keyboard.
     */
    public static void setup(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
