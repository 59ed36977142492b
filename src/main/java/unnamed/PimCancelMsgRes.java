/*
 * Holds the reply to a message recall, with the same five-field layout as the group recall reply
 * (uuid, message id, timestamp, result code and device type) but under URI 0x191012E. Only
 * unmarshall assigns the private fields, and callers read the uuid and result code through the
 * getters.
 */
package unnamed;

//消息撤回回复
public class PimCancelMsgRes extends ProtoPacket {
    private String msgUuid;      // 消息的uuid
    private long   msgId;        // 消息编号
    private long   cts;          // 消息时间戳
    private int    resCode;      // 状态码
    private byte   deviceType;   // 设备类型

    public PimCancelMsgRes() {
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public int getResCode() {
        return resCode;
    }

    @Override
    public byte[] marshall() {
        setUri(0x191012E);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        pushInt(resCode);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        resCode = popInt();
        // The pop order mirrors the push order in marshall exactly; the byte must be read last, or
        // the values before it would be read from the wrong positions.
        deviceType = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMCancelMsgRes{");
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", resCode=").append(resCode);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }
}
