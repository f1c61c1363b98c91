/*
 * One shared tracker that keeps a single flag: setDebug switches it, and track writes each event
 * as a debug log line under the PspTracker tag only while it is on.
 */
package sh.lilith.lilithpsp;

import android.content.Context;
import android.util.Log;

/**
 * Tracks player-support events to the log while debug is on.
 */
public class PspTracker {
    public static final String TAG = "PspTracker";
    public static final PspTracker INSTANCE = new PspTracker();

    public boolean debug;

    public static PspTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The context is not used; only the flag is kept.
     */
    public void setDebug(Context context, boolean debug) {
        this.debug = debug;
    }

    public void track(String event) {
        if (debug) {
            Log.d(TAG, event);
        }
    }
}
