package sh.lilith.lilithforum;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or on the forum's background pool.
 */
public class TaskExecutor {
    public static final ExecutorService POOL = Executors.newCachedThreadPool(new PoolThreadFactory(Thread.NORM_PRIORITY));

    public static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
