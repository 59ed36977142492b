package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The public-account module's own worker thread: store writes, message handling and listener
 * callbacks of the module run on it in posting order. release stops it and clears the instance,
 * so the next getInstance starts a fresh thread (as for the next account).
 */
public class PubWorker {
    private static PubWorker instance = null;

    private HandlerThread thread = null;
    private Handler handler = null;

    private PubWorker() {
        thread = new HandlerThread("PubWorker");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized PubWorker getInstance() {
        if (instance == null) {
            instance = new PubWorker();
        }
        return instance;
    }

    public void post(Runnable task) {
        if (!handler.post(task)) {
            PubLog.info("PubWorker.post, failed.");
        }
    }

    public void postDelayed(Runnable task, long delay) {
        if (!handler.postDelayed(task, delay)) {
            PubLog.info("PubWorker.postDelayed, failed, delay=" + delay);
        }
    }

    /**
     * Stops the thread; tasks still queued are dropped.
     */
    public void release() {
        synchronized (PubWorker.class) {
            if (instance == this) {
                instance = null;
            }
        }
        thread.quit();
    }
}
