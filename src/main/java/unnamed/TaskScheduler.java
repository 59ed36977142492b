package unnamed;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide pool for the blocking HTTP tasks of the SDK; tasks run off the main thread, a few
 * at a time, and retries come back through postDelayed.
 */
public class TaskScheduler {
    private static final int POOL_SIZE = 4;
    private static volatile TaskScheduler sInstance = null;

    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(POOL_SIZE);

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        if (sInstance == null) {
            synchronized (TaskScheduler.class) {
                if (sInstance == null) {
                    sInstance = new TaskScheduler();
                }
            }
        }
        return sInstance;
    }

    public void post(Runnable task) {
        executor.execute(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * The IM SDK's name for post: runs the task on the pool as soon as a thread is free.
     */
    public void schedule(Runnable task) {
        post(task);
    }

    /**
     * The IM SDK's name for a delayed post (retries, batched queries).
     */
    public void schedule(Runnable task, long delayMillis) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
