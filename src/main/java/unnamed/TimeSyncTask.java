/*
 * Sends a time sync when the SDK context's state is 4 and at least the interval has passed since
 * the last login; a repeating task reposts itself on the low-priority worker every interval,
 * whatever the state.
 */
package unnamed;

public class TimeSyncTask implements Runnable {

    final LoginManager manager;
    private int intervalMs = 0;
    private boolean repeating = false;

    public TimeSyncTask(LoginManager manager,int interval, boolean repeat) {
        this.manager = manager;
        this.intervalMs = interval;
        this.repeating = repeat;
    }

    public void run() {
        if (manager.getContext().getState() == 4) {
            if (System.currentTimeMillis() - manager.getLoginTime() >= (long)this.intervalMs) {
                manager.sendTimeSync();
            }
        }

        if (this.repeating) {
            LowPriorityWorker.getInstance().postDelayed(this, this.intervalMs);
        }

    }
}
