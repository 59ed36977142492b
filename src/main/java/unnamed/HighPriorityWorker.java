/*
 * Runs Runnables on one background HandlerThread at maximum priority, through a singleton that
 * getInstance creates on first use. Each post notifies the shared ThreadGuard, then queues work on
 * a WorkerHandler bound to the thread's Looper. release quits the Looper, waits for the thread to
 * end and clears the thread, Looper, Handler and singleton, so the next getInstance builds a fresh
 * worker.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class HighPriorityWorker {

    private static HighPriorityWorker instance = null;

    private HandlerThread thread = null;
    private Looper looper = null;
    private Handler handler = null;

    private ThreadGuard monitor = new ThreadGuard("ProtoHPWorker");

    private HighPriorityWorker() {
        startThread();
    }

    public static HighPriorityWorker getInstance() {
        if (instance == null) {
            instance = new HighPriorityWorker();
        }
        return instance;
    }

    public void post(Runnable r) {
        monitor.onPost();
        // Handler.post returns false once its Looper is quitting; the worker then releases and
        // restarts its thread.
        if (!handler.post(r)) {
            ProtoLog.error("ProtoHPWorker.post, failed!!!.");
            release();
            startThread();
        }
    }

    public void postDelayed(Runnable r, int delay) {
        monitor.onPost();
        if (!handler.postDelayed(r, delay)) {
            ProtoLog.error("ProtoHPWorker.post, failed!!!, delay=" + delay);
            release();
            startThread();
        }
    }

    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
        monitor.onRemove();
    }

    public void release() {
        ProtoLog.info("ProtoHPWorker.release.");
        monitor.reset();

        if (looper == null || thread == null || handler == null) {
            return;
        }

        looper.quit();
        // At most 100 checks 20 ms apart, about 2 seconds in all; the fields below are cleared
        // even if the thread outlives the wait.
        for (int i = 0; i < 100; ++i) {
            if (!thread.isAlive()) {
                ProtoLog.info("ProtoHPWorker.release, stopped at i=" + i);
                break;
            }
            sleep(20);
        }

        instance = null;
        thread = null;
        looper = null;
        handler = null;
        ProtoLog.info("LoginHPWorker.release, done.");
    }

    private void startThread() {
        thread = new HandlerThread("LoginHPWorker");
        // start must come before getLooper, which blocks until the new thread has prepared its
        // Looper.
        thread.start();
        monitor.reset();
        looper = thread.getLooper();
        handler = new WorkerHandler(monitor, looper);
        thread.setPriority(Thread.MAX_PRIORITY);
    }

    private void sleep(int val) {
        try {
            Thread.sleep(val);
        } catch (Exception e) {}
    }

}
