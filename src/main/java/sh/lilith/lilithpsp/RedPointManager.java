package sh.lilith.lilithpsp;

/**
 * The unread badge of player support. Only an enabled red point (the native library loaded, see
 * LilithPSP) can be shown.
 */
public class RedPointManager {
    public static final RedPointManager INSTANCE = new RedPointManager();

    public boolean enabled;
    /**
     * Written from the poll thread, read from any thread.
     */
    public volatile boolean shown;

    public static RedPointManager getInstance() {
        return INSTANCE;
    }

    public void show() {
        shown = enabled;
    }

    public void hide() {
        shown = false;
    }

    /**
     * The support page was closed, so its messages were seen: the badge goes until a later status
     * check shows it again.
     */
    public void release() {
        hide();
    }
}
