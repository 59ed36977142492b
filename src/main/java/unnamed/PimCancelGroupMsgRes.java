/*
 * Holds the reply to a group-message recall: message uuid, message id, timestamp, result code and
 * device type, under URI 0x1910130. Only unmarshall assigns the private fields, and only the uuid
 * and result code have getters. marshall writes whatever the fields hold, which on a fresh
 * instance means default values.
 */
package unnamed;

//群消息撤回回复
public class PimCancelGroupMsgRes extends ProtoPacket {
    private String msgUuid;      // 消息的uuid
    private long   msgId;        // 消息编号
    private long   cts;          // 消息时间戳
    private int    resCode;      // 状态码
    private byte   deviceType;   // 设备类型

    public PimCancelGroupMsgRes() {
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public int getResCode() {
        return resCode;
    }

    @Override
    public byte[] marshall() {
        setUri(0x1910130);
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
        // The single device-type byte is the final value, after the 32-bit result code.
        deviceType = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMCancelGroupMsgRes{");
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", resCode=").append(resCode);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }
}
