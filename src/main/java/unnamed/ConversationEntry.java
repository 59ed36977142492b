package unnamed;

/**
 * owner is fixed at construction; the other fields start at zero or null.
 */
class ConversationEntry {
    final ImClient owner;
    public long convId;
    public short appId;
    public int type;
    public MsgInfo convInfo;

    ConversationEntry(ImClient imManager) {
        this.owner = imManager;
        this.convId = 0;
        this.appId = 0;
        this.type = 0;
        this.convInfo = null;
    }
}
