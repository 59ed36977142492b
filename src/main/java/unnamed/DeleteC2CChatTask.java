package unnamed;

import java.util.ArrayList;

/**
 * After the server deleted a one-to-one message (MsgDeleter), removes it from the single
 * store. When it was the last message of its chat, the chat list entry shows the newest message
 * left, with its unread count kept. The listener hears the result as code 0 for the uuid.
 */
public class DeleteC2CChatTask implements Runnable {
    private final ImClient client;
    private final String msgUuid;

    public DeleteC2CChatTask(ImClient client, String msgUuid) {
        this.client = client;
        this.msgUuid = msgUuid;
    }

    @Override
    public void run() {
        MsgStore store = ImDBService.getInstance().getMsgStore();
        if (store == null) {
            return;
        }
        MsgInfo msg = store.getMsgByUuid(msgUuid);
        store.removeMsgByUuid(msgUuid);
        if (msg != null) {
            showLatest(client, msg, store.getLatestMsg(msg.slId, msg.peerAppid));
        }
        ImListener listener = client.getAppInfo().getListener();
        if (listener != null) {
            listener.onC2CMsgDeleted(0, msgUuid);
        }
    }

    /**
     * Puts latest into the chat list entry of removed's chat when that entry showed removed.
     */
    static void showLatest(ImClient client, MsgInfo removed, MsgInfo latest) {
        ChatListStore chats = ImDBService.getInstance().getChatListStore();
        if (chats == null || latest == null) {
            return;
        }
        String key = MessageConverter.buildKeyWithType(removed.slId, removed.category, removed.peerAppid);
        ChatListInfo chat = chats.getChat(key);
        if (chat == null || !removed.msgUuid.equals(chat.msgUuid)) {
            return;
        }
        ChatListInfo record = MessageConverter.toRecord(latest);
        record.unread = chat.unread;
        // every field, the unread count included
        record.reserve32_5 = 4095;
        chats.addChatItem(record);
        ImListener listener = client.getAppInfo().getListener();
        if (listener != null) {
            ArrayList<ImMessageInfo> changed = new ArrayList<ImMessageInfo>();
            changed.add(MessageConverter.fromRecord(record));
            listener.onPending(changed);
        }
    }
}
