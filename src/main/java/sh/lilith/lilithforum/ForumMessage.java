package sh.lilith.lilithforum;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the MessagePump, taken from a small pool and handed back by recycle().
 */
public class ForumMessage {

    public enum MessageType {
        REQUEST_PERMISSION_CALLBACK,
        ACTIVITY_RESULT_CALLBACK,
        DESTROY_MESSAGE_PUMP
    }

    public static final int MAX_POOL_SIZE = 16;
    public static final List<ForumMessage> POOL = new ArrayList<>();

    public MessageType type;
    public Object data;
    public int param;
    /** The activity that posted the message; listeners compare it with their own. */
    public Object activity;
    public long timestamp;
    public volatile int pendingCount;

    public static ForumMessage create(MessageType type, Object data, int param, Object activity) {
        ForumMessage message;
        synchronized (POOL) {
            message = POOL.isEmpty() ? new ForumMessage() : POOL.remove(POOL.size() - 1);
        }
        message.type = type;
        message.data = data;
        message.param = param;
        message.activity = activity;
        message.timestamp = System.nanoTime();
        message.pendingCount = 0;
        return message;
    }

    public void recycle() {
        type = null;
        data = null;
        activity = null;
        synchronized (POOL) {
            if (POOL.size() < MAX_POOL_SIZE) POOL.add(this);
        }
    }
}
