package unnamed;

/**
 * Brings one public-account chat in the chat list up to a message's state: when the chat's last
 * message is that message (same stamp) and its stored state differs, the new state is stored and
 * then onUpdated runs, as to tell the screens. Otherwise nothing changes and nothing is told.
 */
public class ConditionalUpdateTask implements Runnable {
    private final long pubUid;
    private final long peerUid;
    private final int status;
    private final long stamp;
    private final Runnable onUpdated;

    public ConditionalUpdateTask(long pubUid, long peerUid, int status, long stamp, Runnable onUpdated) {
        this.pubUid = pubUid;
        this.peerUid = peerUid;
        this.status = status;
        this.stamp = stamp;
        this.onUpdated = onUpdated;
    }

    @Override
    public void run() {
        PubChatListTable table = PubDBService.getInstance().getChatDao();
        if (table == null) {
            return;
        }
        PubChatListInfo chat = table.getChat(pubUid, peerUid);
        if (chat == null || chat.cts != stamp || chat.status == status) {
            return;
        }
        chat.status = status;
        table.addChat(chat);
        if (onUpdated != null) {
            onUpdated.run();
        }
    }
}
