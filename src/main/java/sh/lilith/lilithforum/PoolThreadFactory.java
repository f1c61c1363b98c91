/*
 * Creates non-daemon threads with a fixed priority, named "warthog-pool-N-thread-M", where N
 * counts factories across the process and M counts threads per factory. The threads go in the
 * security manager's thread group when one is installed, else in the creator's.
 */
package sh.lilith.lilithforum;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PoolThreadFactory implements ThreadFactory {
    public static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
    public final ThreadGroup group;
    public final AtomicInteger threadNumber = new AtomicInteger(1);
    public final String namePrefix;
    public int priority = Thread.NORM_PRIORITY;

    public PoolThreadFactory(int priority) {
        this.priority = priority;
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        namePrefix = "warthog-pool-" +
                POOL_NUMBER.getAndIncrement() +
                "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(group, r,
                namePrefix + threadNumber.getAndIncrement(),
                0);
        if (t.isDaemon())
            t.setDaemon(false);
        t.setPriority(priority);
        return t;
    }
}
