package sh.lilith.lilithforum;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Makes the snackbar that the forum screen shows its permission hints in.
 */
public class SnackbarHelper {
    public static Snackbar makeSnackbar(Activity activity, String message) {
        return Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
    }
}
