package com.sankuai.xm.proto.data;

import unnamed.ProtoPacket;

/**
 * Data message sent by this client. Wire order: fromUid, messageUuid, deviceType, type, data,
 * cts, messageId. The server answers with PDataSendClientRes under the same messageUuid.
 */
public class PDataSendClientReq extends ProtoPacket {
    private long fromUid;
    private String messageUuid;
    private byte deviceType;
    private int type;
    private byte[] data;
    private long cts;
    private long messageId;

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public String getMessageUuid() {
        return messageUuid;
    }

    public void setMessageUuid(String messageUuid) {
        this.messageUuid = messageUuid;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public byte[] marshall() {
        setUri(0x044D000A);
        pushInt64(fromUid);
        pushString16(messageUuid);
        pushByte(deviceType);
        pushInt(type);
        pushBytes(data);
        pushInt64(cts);
        pushInt64(messageId);
        return super.marshall();
    }

    @Override
    public String toString() {
        return "PDataSendClientReq{fromUid=" + fromUid + ", messageUuid=" + messageUuid
                + ", deviceType=" + deviceType + ", type=" + type
                + ", dataLen=" + (data == null ? 0 : data.length) + ", cts=" + cts
                + ", messageId=" + messageId + '}';
    }
}
