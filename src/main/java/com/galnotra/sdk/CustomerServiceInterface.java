package com.galnotra.sdk;

/**
 * The customer service (the player-support screen) as the game sees it.
 */
public interface CustomerServiceInterface {

    interface CustomerServiceListener {
        /** count: 1 when the player has unread replies, 2 when there are none. */
        void onReceiveNotification(int count);
    }
}
