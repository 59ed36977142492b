package unnamed;

/**
 * owner is fixed at construction; the other fields start at zero or null.
 */
class ConversationItem {
    final ImClient owner;
    public long convId;
    public int unreadCount;
    public MsgInfo convInfo;

    ConversationItem(ImClient imManager) {
        this.owner = imManager;
        this.convId = 0;
        this.unreadCount = 0;
        this.convInfo = null;
    }
}
