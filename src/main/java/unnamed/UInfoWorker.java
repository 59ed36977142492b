package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The single background thread on which UInfoManager and the portrait upload tasks run their work,
 * in posting order.
 */
public class UInfoWorker {

    private HandlerThread thread;
    private Handler handler;

    public UInfoWorker() {
        thread = new HandlerThread("UInfoWorker");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable r) {
        if (handler != null) {
            handler.post(r);
        }
    }

    public void postDelayed(Runnable r, int delay) {
        if (handler != null) {
            handler.postDelayed(r, delay);
        }
    }

    /**
     * Stops the thread; tasks still queued are dropped.
     */
    public void release() {
        if (thread != null) {
            thread.quit();
        }
        thread = null;
        handler = null;
    }
}
