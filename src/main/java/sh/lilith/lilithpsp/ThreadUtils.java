package sh.lilith.lilithpsp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread. A task may block (the video compression waits for callbacks that
 * arrive on the main thread), so each task gets a free pool thread.
 */
public class ThreadUtils {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void post(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
