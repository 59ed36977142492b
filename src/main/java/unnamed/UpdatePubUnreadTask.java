package unnamed;

/**
 * Merges the newly arrived messages of one public-account chat into its chat list entry:
 * lastMsg is the newest of them and unreadCount how many were unread. A newer message replaces
 * the entry and adds the count to the stored one; an older one only adds the count.
 */
public class UpdatePubUnreadTask implements Runnable {
    private final PubMsgInfo lastMsg;
    private final int unreadCount;

    public UpdatePubUnreadTask(PubMsgInfo lastMsg, int unreadCount) {
        this.lastMsg = lastMsg;
        this.unreadCount = unreadCount;
    }

    @Override
    public void run() {
        PubChatListTable table = PubDBService.getInstance().getChatDao();
        if (table == null || lastMsg == null) {
            return;
        }
        PubChatListInfo chat = MessageCodec.toChatListInfo(lastMsg);
        PubChatListInfo old = table.getChat(chat.pubUid, chat.peerUid);
        if (old == null || old.cts <= chat.cts) {
            chat.unread = unreadCount + (old == null ? 0 : old.unread);
            table.addChat(chat);
        } else if (unreadCount > 0) {
            table.resetUnread(old.pubUid, old.peerUid, old.unread + unreadCount);
        }
    }
}
