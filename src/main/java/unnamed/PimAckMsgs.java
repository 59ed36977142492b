/*
 * Uses the same wire layout as the group acknowledgement (a device type byte, a 64-bit user id and
 * a 64-bit id array) and differs from it only in URI 0x1910016. The setters fill the fields before
 * marshall, and unmarshall restores them in push order.
 */
package unnamed;

import java.util.Arrays;

//PIM消息确认
public class PimAckMsgs extends ProtoPacket {
    private byte   deviceType;     // 设备类型
    private long   uid;            // UID
    private long[] msgIds;         // 消息ID

    public PimAckMsgs() {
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
        // The URI is set on each marshall call, before any field is pushed.
        setUri(0x1910016);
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
        msgIds = popInt64Array();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMAckMsgs{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", uid=").append(uid);
        sb.append(", msgIds=").append(Arrays.toString(msgIds));
        sb.append('}');
        return sb.toString();
    }
}
