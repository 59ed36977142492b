/*
 * Owns one background HandlerThread, and post queues runnables that then run one at a time, in
 * posting order, on that thread.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class DataWorker {
    private HandlerThread workerThread = null;
    private Looper looper = null;
    private Handler handler = null;

    public DataWorker() {
        this.workerThread = new HandlerThread("DataWorker");
        this.workerThread.start();
        // getLooper waits until the started thread has prepared its looper, so the Handler is
        // bound to that thread.
        this.looper = this.workerThread.getLooper();
        this.handler = new Handler(this.looper);
    }

    public void post(Runnable r) {
        try {
            handler.post(r);
        } catch (Exception ex) {
            ProtoLog.error("ImWorker.post, e=" + ex.getMessage());
        }
    }
}
