package com.galnotra.sdk;

/**
 * Supply a value string.
 */
public interface ValueSupplier {
    /**
     * A single abstract method, so it can be implemented with a lambda.
     */
    String getValue();
}
