package sh.lilith.lilithforum.common.msgq;

import sh.lilith.lilithforum.ForumMessage;

/**
 * Implemented by listeners that are handed one ForumMessage per call.
 */
public interface MsgCallback {
    void onReceiveMessage(ForumMessage message);
}
