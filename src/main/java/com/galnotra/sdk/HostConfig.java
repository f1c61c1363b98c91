package com.galnotra.sdk;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK server hosts outside debug; SdkManager fills it from the host setting.
 */
public final class HostConfig {

    public static final Collection<String> hosts = new CopyOnWriteArrayList<>();

    private HostConfig() {
    }
}
