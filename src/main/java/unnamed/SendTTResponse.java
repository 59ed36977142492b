/*
 * Response packet with private rescode, msgUuid, msgId, cts and deviceType, filled by unmarshall
 * and read through getters. marshall pushes the same five fields in the order unmarshall pops
 * them.
 */
package unnamed;

public class SendTTResponse extends ProtoPacket {

    private int rescode;
    private String msgUuid;
    private long msgId;
    private long cts;
    private byte deviceType;

    public String getMsgUuid() {
        return msgUuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getCts() {
        return cts;
    }

    public int getRescode() {
        return rescode;
    }

    @Override
    public byte[] marshall() {
        // Layout: int rescode, string msgUuid, 64-bit msgId and cts, one-byte deviceType.
        setUri(26869770);
        pushInt(rescode);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        // The superclass must read the bytes first; each pop here pairs with the push at the same
        // position in marshall.
        rescode = popInt();
        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        deviceType = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubSendTTRes{");
        sb.append("rescode=").append(rescode);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }

}
