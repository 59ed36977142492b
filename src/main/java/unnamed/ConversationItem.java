/*
 * Mutable conversation record owned by an ImClient and keyed by one chat id, with an unread count
 * and last message.
 */
package unnamed;

class ConversationItem {
    final ImClient owner;
    public long chatId;
    public int unreadCount;
    public MsgInfo lastMsg;

    ConversationItem(ImClient imManager) {
        this.owner = imManager;
        this.chatId = 0;
        this.unreadCount = 0;
        this.lastMsg = null;
    }
}
