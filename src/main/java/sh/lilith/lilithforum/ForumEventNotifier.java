package sh.lilith.lilithforum;

/**
 * Tells the game that the forum screen opened or closed: through liblilithforum.so when it is
 * loaded (nativeEnabled), and through the LLFCallback that the game set.
 */
public class ForumEventNotifier {
    public static final int TYPE_REPORT = 1;
    public static final int TYPE_CLOSE = 2;

    public static final ForumEventNotifier INSTANCE = new ForumEventNotifier();

    public boolean nativeEnabled;
    public LLFCallback callback;

    public static ForumEventNotifier getInstance() {
        return INSTANCE;
    }

    /** The forum screen was opened. */
    public void sendReport() {
        send(TYPE_REPORT);
    }

    /** The forum screen was closed. */
    public void sendClose() {
        send(TYPE_CLOSE);
    }

    private void send(int type) {
        if (nativeEnabled) {
            nativeOnForumEvent(type);
        }
        if (callback != null) {
            callback.callback(type);
        }
    }

    public static native void nativeOnForumEvent(int type);
}
