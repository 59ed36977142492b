/*
 * Record of a chat id, a stamp, a type byte, a peer uid and a peer app id, with a getter and
 * setter for each. marshall sets the uri and pushes the five fields; unmarshall pops them in the
 * same order once the superclass has read the bytes.
 */
package unnamed;

public class SyncReadItem extends ProtoPacket {

    private long chatId;
    private long stamp;
    private byte type;
    private long peerUid;
    private short peerAppId;

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(long uid) {
        this.peerUid = uid;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public void setPeerAppId(short appId) {
        this.peerAppId = appId;
    }

    @Override
    public byte[] marshall() {
        setUri(26869802);
        // Layout: chatId, stamp, type, peerUid, peerAppId; chatId and stamp are both 64-bit, so
        // swapping them would still decode but mix the values.
        pushInt64(chatId);
        pushInt64(stamp);
        pushByte(type);
        pushInt64(peerUid);
        pushShort(peerAppId);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        chatId = popInt64();
        stamp = popInt64();
        type = popByte();
        peerUid = popInt64();
        // peerAppId is the last field, read as a 16-bit short to match pushShort.
        peerAppId = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubSyncReadItem{");
        sb.append("chatId=").append(chatId);
        sb.append(", stamp=").append(stamp);
        sb.append(", type=").append(type);
        sb.append(", peerUid=").append(peerUid);
        sb.append(", peerAppId=").append(peerAppId);
        sb.append('}');
        return sb.toString();
    }

}
