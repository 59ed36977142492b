package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies the read stamps that the server reported for public-account chats: messages up to a
 * chat's stamp become read, and a chat whose last message is covered gets unread count 0; the
 * listener hears of those chats. A batch sync then pulls the latest offline messages.
 */
public class BatchSyncTask implements Runnable {
    private final PubMgr manager;
    private final List<PubSyncReadItem> items;
    private final boolean batch;

    public BatchSyncTask(PubMgr manager, List<PubSyncReadItem> items, boolean batch) {
        this.manager = manager;
        this.items = items;
        this.batch = batch;
    }

    @Override
    public void run() {
        PubDBService db = PubDBService.getInstance();
        PubMsgTable msgs = db.getMsgDao();
        PubChatListTable chats = db.getChatDao();
        ArrayList<ChatChange> changes = new ArrayList<ChatChange>();
        if (msgs != null && chats != null && items != null) {
            for (PubSyncReadItem item : items) {
                msgs.syncRead(item.pubUid, item.peerUid, item.rstamp);
                PubChatListInfo chat = chats.getChat(item.pubUid, item.peerUid);
                if (chat != null && chat.unread > 0 && chat.cts <= item.rstamp) {
                    chats.resetUnread(item.pubUid, item.peerUid, 0);
                    chat.unread = 0;
                    changes.add(MessageCodec.toInMessage(chat));
                }
            }
        }
        if (!changes.isEmpty()) {
            manager.getClient().getListener().onChatsChanged(changes);
        }
        if (batch) {
            manager.getChatStateSync().pullOffLineLatest(manager.getPubUid());
        }
    }
}
