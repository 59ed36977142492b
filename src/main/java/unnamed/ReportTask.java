package unnamed;

/**
 * Tells the app listener the new send status and file status of one message, by its uuid.
 */
public class ReportTask implements Runnable {
    private final ImClient client;
    private final String msgUuid;
    private final int msgStatus;
    private final int fileStatus;

    public ReportTask(ImClient client, String msgUuid, int msgStatus, int fileStatus) {
        this.client = client;
        this.msgUuid = msgUuid;
        this.msgStatus = msgStatus;
        this.fileStatus = fileStatus;
    }

    @Override
    public void run() {
        ImListener listener = client.getAppInfo().getListener();
        if (listener != null) {
            listener.onUploadStateEx(msgUuid, msgStatus, fileStatus);
        }
    }
}
