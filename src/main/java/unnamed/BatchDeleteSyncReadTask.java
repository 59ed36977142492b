package unnamed;

import java.util.List;

/**
 * Drops the stored read stamps of the given public-account chats, once the server's stamps
 * covered them.
 */
public class BatchDeleteSyncReadTask implements Runnable {
    private final List<PubSyncReadItem> items;

    public BatchDeleteSyncReadTask(List<PubSyncReadItem> items) {
        this.items = items;
    }

    @Override
    public void run() {
        IMSyncReadTable table = PubDBService.getInstance().getSyncReadDao();
        if (table == null || items == null) {
            return;
        }
        for (PubSyncReadItem item : items) {
            table.removeSyncItem(item.chatId, item.peerUid, item.chatType);
        }
    }
}
