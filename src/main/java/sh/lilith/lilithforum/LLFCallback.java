package sh.lilith.lilithforum;

/**
 * Receives the forum's status change events (see ForumEventNotifier for the types).
 */
public interface LLFCallback {
    void callback(int type);
}
