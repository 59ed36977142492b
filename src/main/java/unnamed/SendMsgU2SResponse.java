/*
 * Response packet whose private rescode, msgUuid, msgId, cts and deviceType are filled only by
 * unmarshall and read through getters. marshall sets the uri and pushes the same five fields in
 * the order unmarshall pops them.
 */
package unnamed;

public class SendMsgU2SResponse extends ProtoPacket {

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

    public byte getDeviceType() {
        return deviceType;
    }

    @Override
    public byte[] marshall() {
        setUri(26869762);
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
        // Pops mirror the push order: int, string, two 64-bit values, then one byte.
        rescode = popInt();
        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        deviceType = popByte();
    }

    @Override
    public String toString() {
        // Logs under the label PPubSendMsgU2SRes rather than the class name.
        final StringBuilder sb = new StringBuilder("PPubSendMsgU2SRes{");
        sb.append("rescode=").append(rescode);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }

}
