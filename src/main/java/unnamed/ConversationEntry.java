/*
 * Mutable per-peer conversation record owned by an ImClient: peer id and appid, unread count and
 * last message, all zero or null until set.
 */
package unnamed;

class ConversationEntry {
    final ImClient owner;
    public long peerId;
    public short peerAppid;
    public int unreadCount;
    public MsgInfo lastMsg;

    ConversationEntry(ImClient imManager) {
        this.owner = imManager;
        this.peerId = 0;
        this.peerAppid = 0;
        this.unreadCount = 0;
        this.lastMsg = null;
    }
}
