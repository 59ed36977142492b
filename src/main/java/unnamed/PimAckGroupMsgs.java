/*
 * Encodes and decodes a group-message acknowledgement made of a device type, a user id and a list
 * of message ids. The setters fill the fields. marshall stamps URI 0x1910015 and writes the fields
 * in that order, and unmarshall reads them back in the same order.
 */
package unnamed;

import java.util.Arrays;

//PIM群消息确认
public class PimAckGroupMsgs extends ProtoPacket {
    private byte   deviceType;     // 设备类型
    private long   uid;            // UID
    private long[] msgIds;         // 消息ID

    public PimAckGroupMsgs() {
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setMsgIds(long[] msgIds) {
        this.msgIds = msgIds;
    }

    @Override
    public byte[] marshall() {
        setUri(0x1910015);
        pushByte(deviceType);
        pushInt64(uid);
        pushInt64Array(msgIds);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        deviceType = popByte();
        uid = popInt64();
        // This must stay the third pop to mirror pushInt64Array in marshall; reordering either
        // side misreads every value after the change.
        msgIds = popInt64Array();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMAckGroupMsgs{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", uid=").append(uid);
        sb.append(", msgIds=").append(Arrays.toString(msgIds));
        sb.append('}');
        return sb.toString();
    }
}
