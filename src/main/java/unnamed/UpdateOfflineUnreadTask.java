package unnamed;

/**
 * Merges the offline messages of one chat into its chat list entry: lastMsg is the newest of them
 * and unreadCount how many were unread. A newer message replaces the entry and adds the count to
 * the stored one (the entry's own last message again: the larger of the two, as the link may
 * have brought and counted it); an older one only adds the count. The chat open on screen keeps 0.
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
        ChatListStore store = ImDBService.getInstance().getChatListStore();
        if (store == null) {
            return;
        }
        boolean isCurrent = ChatService.getInstance().isCurrentChatOfType(lastMsg.slId, lastMsg.peerAppid,
                lastMsg.category);
        // merged under the store's lock, as the other chat list tasks on the pool (UpdateChatTask)
        synchronized (store) {
            ChatListInfo newChat = MessageConverter.toRecord(lastMsg);
            ChatListInfo oldChat = store.getChat(newChat.key);
            if (oldChat == null || oldChat.cts <= newChat.cts) {
                int before = oldChat == null ? 0 : oldChat.unread;
                // the same last message may be counted already, as it came on the link too
                newChat.unread = isCurrent ? 0 : oldChat != null && oldChat.msgid == newChat.msgid
                        ? Math.max(before, unreadCount) : unreadCount + before;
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
}
