package unnamed;

/**
 * owner is fixed at construction; the other fields start at zero or null.
 */
class ConversationItem {
    final ImManager owner;
    public long convId;
    public int unreadCount;
    public MsgInfo convInfo;

    ConversationItem(ImManager imManager) {
        this.owner = imManager;
        this.convId = 0;
        this.unreadCount = 0;
        this.convInfo = null;
    }
}
