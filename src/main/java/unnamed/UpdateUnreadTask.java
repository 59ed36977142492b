package unnamed;

import java.util.ArrayList;

/**
 * Carries a message's new status into its chat list entry. Only the entry whose last message is
 * that message (same stamp) changes; the listener then hears of the changed entry.
 */
public class UpdateUnreadTask implements Runnable {
    private final ImClient client;
    private final String key;
    private final int msgStatus;
    private final long sstamp;

    public UpdateUnreadTask(ImClient client, String key, int msgStatus, long sstamp) {
        this.client = client;
        this.key = key;
        this.msgStatus = msgStatus;
        this.sstamp = sstamp;
    }

    @Override
    public void run() {
        ChatListStore store = ImDBService.getInstance().getChatListStore();
        if (store == null) {
            return;
        }
        ChatListInfo chat = store.getChat(key);
        if (chat == null || chat.cts != sstamp || chat.msgStatus == msgStatus) {
            return;
        }
        store.updateMsgStatus(key, msgStatus);
        chat.msgStatus = msgStatus;
        ArrayList<ImMessageInfo> changed = new ArrayList<ImMessageInfo>();
        changed.add(MessageConverter.fromRecord(chat));
        ImListener listener = client.getAppInfo().getListener();
        if (listener != null) {
            listener.onPending(changed);
        }
    }
}
