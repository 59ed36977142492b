package unnamed;

/**
 * Reports the new send state of a public-account message (its status and file state) to the
 * manager's listener.
 */
public class PubSendStateTask implements Runnable {
    private final PubMgr manager;
    private final String msgUuid;
    private final int status;
    private final long fileStatus;

    public PubSendStateTask(PubMgr manager, String msgUuid, int status, long fileStatus) {
        this.manager = manager;
        this.msgUuid = msgUuid;
        this.status = status;
        this.fileStatus = fileStatus;
    }

    @Override
    public void run() {
        PubListener listener = manager.getClient().getListener();
        if (listener != null) {
            listener.onReportSent(msgUuid, status, (int) fileStatus);
        }
    }
}
