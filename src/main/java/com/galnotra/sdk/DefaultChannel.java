package com.galnotra.sdk;

/**
 * Passes null to Option. The public constructor still allows instances besides INSTANCE.
 */
public final class DefaultChannel extends Option {
    public static final DefaultChannel INSTANCE = new DefaultChannel();

    public DefaultChannel() {
        super(null);
    }
}
