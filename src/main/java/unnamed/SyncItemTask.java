package unnamed;

/**
 * Stores the read stamps of one public-account chat.
 */
public class SyncItemTask implements Runnable {
    private final PubSyncReadItem item;

    public SyncItemTask(PubSyncReadItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        IMSyncReadTable table = PubDBService.getInstance().getSyncReadDao();
        if (table != null && item != null) {
            table.addSyncItem(item);
        }
    }
}
