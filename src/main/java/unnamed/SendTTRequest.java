/*
 * Request packet carrying a message from fromUid to toUid with a byte payload, ids, cts and
 * routing fields. Public fields are set directly before marshall; direction and toDeviceTypes are
 * private with no setter, so only unmarshall changes them from their defaults. marshall and
 * unmarshall walk the same twelve fields in the same order.
 */
package unnamed;

public class SendTTRequest extends ProtoPacket {

    public byte deviceType;
    public String msgUuid;
    public long fromUid;
    public long toUid;
    public long cts;
    public byte[] payload;
    public long msgId;
    public short toAppId;
    public short pushType = 2; // default 2
    private byte direction; // default 0
    private byte retries; // default 0
    /**
     * 0xff as a byte sets all eight bits, so its signed value, and what toString prints, is -1.
     */
    private byte toDeviceTypes = (byte)0xff;

    public long getCts() {
        return cts;
    }

    public long getFromUid() {
        return fromUid;
    }

    public byte[] getPayload() {
        return payload;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public short getToAppId() {
        return toAppId;
    }

    /**
     * retries has only this setter; it is sent as a single byte and read back by unmarshall.
     */
    public void setRetries(byte value) {
        retries = value;
    }

    @Override
    public byte[] marshall() {
        setUri(26869769);
        pushByte(deviceType);
        pushString16(msgUuid);
        pushInt64(fromUid);
        pushInt64(toUid);
        // payload sits between toUid and cts in the layout, so unmarshall pops it at the same
        // point.
        pushBytes(payload);
        pushInt64(cts);
        pushInt64(msgId);
        pushShort(toAppId);
        pushShort(pushType);
        pushByte(direction);
        pushByte(retries);
        pushByte(toDeviceTypes);
        return super.marshall();
    }

    public long getToUid() {
        return toUid;
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        deviceType = popByte();
        msgUuid = popString16();
        fromUid = popInt64();
        toUid = popInt64();
        payload = popBytes();
        cts = popInt64();
        msgId = popInt64();
        toAppId = popShort();
        // Overwrites the pushType default of 2 with whatever the bytes carry.
        pushType = popShort();
        direction = popByte();
        retries = popByte();
        toDeviceTypes = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubSendTTReq{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toUid=").append(toUid);
        sb.append(", cts=").append(cts);
        sb.append(", msgId=").append(msgId);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", pushType=").append(pushType);
        sb.append(", direction=").append(direction);
        sb.append(", retries=").append(retries);
        sb.append(", toDeviceTypes=").append(toDeviceTypes);
        sb.append('}');
        return sb.toString();
    }

}
