/*
 * One shared cached thread pool for the SDK's background work, handed out only as a plain
 * Executor.
 */
package com.galnotra.sdk;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's pool for background work.
 */
public final class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "lilith-sdk-task");
        // Daemon threads never keep the process alive, and the cached pool drops threads that sit
        // idle.
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
