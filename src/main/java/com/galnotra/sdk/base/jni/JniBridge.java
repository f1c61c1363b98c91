package com.galnotra.sdk.base.jni;

/**
 * The SDK's side of the bridge to the game's native code; each flavour of the SDK sets its own.
 */
public abstract class JniBridge {

    private static volatile JniBridge instance;

    public static JniBridge getInstance() {
        return instance;
    }

    public static void setInstance(JniBridge bridge) {
        instance = bridge;
    }
}
