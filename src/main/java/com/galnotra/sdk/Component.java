package com.galnotra.sdk;

/**
 * A module of the SDK runtime, created by id (ManagerCenter) and reached through string commands.
 */
public abstract class Component implements Lifecycle {

    /** Runs a command this component knows; the base knows none and returns null. */
    public Object invoke(String command, Object... args) {
        return null;
    }
}
