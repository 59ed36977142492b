package unnamed;

/**
 * Merges the offline messages of one chat into its chat list entry: lastMsg is the newest of them
 * and unreadCount how many were unread. A newer message replaces the entry and adds the count to
 * the stored one; an older one only adds the count. The chat open on screen keeps 0.
 */
public class UpdateOfflineUnreadTask implements Runnable {
    private final MsgInfo lastMsg;
    private final int unreadCount;

    public UpdateOfflineUnreadTask(MsgInfo lastMsg, int unreadCount) {
        this.lastMsg = lastMsg.copy();
        this.unreadCount = unreadCount;
    }

    @Override
    public void run() {
        ChatListStore store = DBService2.getInstance().getChatListStore();
        if (store == null) {
            return;
        }
        boolean isCurrent = ChatService.getInstance().isCurrentChatOfType(lastMsg.slId, lastMsg.peerAppid,
                lastMsg.category);
        ChatListInfo newChat = MessageConverter.toRecord(lastMsg);
        ChatListInfo oldChat = store.getChat(newChat.key);
        if (oldChat == null || oldChat.cts <= newChat.cts) {
            newChat.unread = isCurrent ? 0 : unreadCount + (oldChat == null ? 0 : oldChat.unread);
            // all fields, the unread count included (flag 2)
            newChat.reserve32_5 = 4095;
            store.addChatItem(newChat);
        } else if (unreadCount > 0) {
            oldChat.unread = isCurrent ? 0 : oldChat.unread + unreadCount;
            oldChat.reserve32_5 = 2;
            store.addChatItem(oldChat);
        }
    }
}
