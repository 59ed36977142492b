package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies the read stamps that the server reported: each stamp is stored as the chat's remote read
 * stamp, messages up to it become read, and the chat list entries change their unread counts; the
 * listener hears of the changed entries. With fetchFromServer the offline sync starts afterwards.
 */
public class SyncReadStateTask implements Runnable {
    private final ImClient client;
    private final ArrayList<IMSyncReadItem> items;
    private final boolean fetchFromServer;

    public SyncReadStateTask(ImClient client, ArrayList<IMSyncReadItem> items, boolean fetchFromServer) {
        this.client = client;
        this.items = items;
        this.fetchFromServer = fetchFromServer;
    }

    @Override
    public void run() {
        ArrayList<ChatListInfo> changed = applyStamps(items);
        if (!changed.isEmpty()) {
            ArrayList<ImMessageInfo> infos = new ArrayList<ImMessageInfo>();
            for (ChatListInfo chat : changed) {
                infos.add(MessageConverter.fromRecord(chat));
            }
            ImListener listener = client.getAppInfo().getListener();
            if (listener != null) {
                listener.onPending(infos);
            }
        }
        if (fetchFromServer) {
            client.getOfflineMsgHelper().startOfflineSync(client.getMyUid());
        }
    }

    /**
     * Stores the remote read stamps (an older stamp never replaces a newer one, the local stamp is
     * kept), marks the messages up to each stamp read and sets the chat list unread counts.
     * Returns the chat list entries whose unread count changed.
     */
    static ArrayList<ChatListInfo> applyStamps(List<IMSyncReadItem> items) {
        ArrayList<ChatListInfo> changed = new ArrayList<ChatListInfo>();
        ImDBService db = ImDBService.getInstance();
        ImSyncReadTable syncTable = db.getSyncReadTable();
        if (syncTable == null || items == null) {
            return changed;
        }
        ChatListStore chats = db.getChatListStore();
        for (IMSyncReadItem item : items) {
            IMSyncReadItem old = syncTable.getSyncItem(item.chatId, item.chatType, item.peerAppid);
            IMSyncReadItem merged = new IMSyncReadItem();
            merged.chatId = item.chatId;
            merged.chatType = item.chatType;
            merged.peerAppid = item.peerAppid;
            merged.lstamp = old != null ? Math.max(old.lstamp, item.lstamp) : item.lstamp;
            merged.rstamp = old != null ? Math.max(old.rstamp, item.rstamp) : item.rstamp;
            syncTable.addSyncItem(merged);

            boolean isGroup = item.chatType == 2;
            int unread;
            if (isGroup) {
                db.getGroupMsgCache().markReadBefore(item.chatId, merged.rstamp);
            } else {
                db.getMsgStore().syncRead(item.chatId, item.peerAppid, merged.rstamp);
            }
            if (chats == null) {
                continue;
            }
            String key = MessageConverter.buildKeyWithType(item.chatId, item.chatType, item.peerAppid);
            ChatListInfo chat = chats.getChat(key);
            if (chat == null || chat.unread == 0) {
                continue;
            }
            if (chat.cts <= merged.rstamp) {
                unread = 0;
            } else if (isGroup) {
                unread = db.getGroupMsgCache().countUnreadMsgs(item.chatId);
            } else {
                unread = db.getMsgStore().countUnread(item.chatId, item.peerAppid);
            }
            if (unread != chat.unread) {
                chats.setUnread(key, unread);
                changed.add(chat);
            }
        }
        return changed;
    }
}
