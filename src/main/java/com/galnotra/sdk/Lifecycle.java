package com.galnotra.sdk;

/**
 * Something the SDK runtime starts and stops.
 */
public interface Lifecycle {

    void onCreate();

    void onDestroy();
}
