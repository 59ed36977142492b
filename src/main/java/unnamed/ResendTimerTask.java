/*
 * Periodic timeout check. Each run reports stale sends, then reposts itself on ProtoWorker 30
 * seconds later as long as cancelled is false.
 */
package unnamed;

public class ResendTimerTask implements Runnable {
    private DataManager dataManager = null;
    private boolean cancelled = false;

    public ResendTimerTask(DataManager manager) {
        this.dataManager = manager;
    }

    @Override
    public void run() {
        if (!cancelled) {
            dataManager.getResendHelper().reportTimedOutSends();
            ProtoWorker.getInstance().postDelayed(this, 30 * 1000);
        }
    }
}
