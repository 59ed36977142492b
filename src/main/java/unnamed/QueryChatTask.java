package unnamed;

import java.util.ArrayList;

/**
 * Reads one public-account chat (pubUid, peerUid) from the chat list table and hands it to the
 * listener's onChatsChanged. Without a stored chat the listener hears nothing unless force is set,
 * then it gets an empty list.
 */
public class QueryChatTask implements Runnable {
    private final PubMgr pubManager;
    private final long pubUid;
    private final long peerUid;
    private final boolean force;

    public QueryChatTask(PubMgr pubManager, long pubUid, long peerUid, boolean force) {
        this.pubManager = pubManager;
        this.pubUid = pubUid;
        this.peerUid = peerUid;
        this.force = force;
    }

    @Override
    public void run() {
        PubChatListTable table = PubDBService.getInstance().getChatDao();
        ArrayList<ChatChange> changes = new ArrayList<ChatChange>();
        PubChatListInfo chat = table == null ? null : table.getChat(pubUid, peerUid);
        if (chat != null) {
            changes.add(MessageCodec.toInMessage(chat));
        }
        if (chat != null || force) {
            PubListener listener = pubManager.getClient().getListener();
            if (listener != null) {
                listener.onChatsChanged(changes);
            }
        }
    }
}
