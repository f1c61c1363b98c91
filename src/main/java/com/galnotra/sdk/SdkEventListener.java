package com.galnotra.sdk;

/**
 * Receives SDK events as {type, values...}.
 */
public interface SdkEventListener {

    void onEvent(Object[] args);
}
