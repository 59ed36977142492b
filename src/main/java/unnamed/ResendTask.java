package unnamed;

public class ResendTask implements Runnable {
    private ImClient connection = null;
    private boolean cancelled = false;

    public ResendTask(ImClient connection) {
        this.connection = connection;
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        // cancel() only stops the next repost. When not cancelled, it resends what is due and
        // reschedules itself every 10 s.
        if(!this.cancelled) {
            this.connection.getSendRecord().retryPending();
            LowPriorityWorker.getInstance().postDelayed(this, 10000);
        }
    }
}
