package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the last messages of public-account chats into the chat list, one entry per chat;
 * a chat's stored unread count is kept. With notify the listener hears of the changed chats.
 */
public class BatchAddPubChatListTask implements Runnable {
    private final PubMgr manager;
    private final List<PubMsgInfo> chats;
    private final boolean notify;

    public BatchAddPubChatListTask(PubMgr manager, List<PubMsgInfo> chats, boolean notify) {
        this.manager = manager;
        this.chats = chats;
        this.notify = notify;
    }

    @Override
    public void run() {
        PubChatListTable table = PubDBService.getInstance().getChatDao();
        if (chats == null || chats.isEmpty() || table == null) {
            return;
        }
        ArrayList<ChatChange> changes = new ArrayList<ChatChange>();
        for (PubMsgInfo msg : chats) {
            PubChatListInfo chat = MessageCodec.toChatListInfo(msg);
            PubChatListInfo old = table.getChat(chat.pubUid, chat.peerUid);
            if (old != null) {
                if (old.cts > chat.cts) {
                    continue;
                }
                chat.unread = old.unread;
            }
            table.addChat(chat);
            changes.add(MessageCodec.toInMessage(chat));
        }
        if (notify && !changes.isEmpty()) {
            manager.getClient().getListener().onChatsChanged(changes);
        }
    }
}
