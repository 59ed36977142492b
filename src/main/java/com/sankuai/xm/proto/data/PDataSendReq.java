/*
 * A ProtoPacket that carries a type, a message id and a byte payload. marshall sets the URI and
 * pushes the fields in the order type, msgId, data before the base class builds the bytes.
 * unmarshall lets the base class read first, then pops the fields in the same order.
 */
package com.sankuai.xm.proto.data;

import java.util.Arrays;

import unnamed.ProtoPacket;

public class PDataSendReq extends ProtoPacket {
    private int type;
    private long msgId;
    private byte[] data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] marshall() {
        // The URI is set again on every marshall, so it always matches this packet class.
        setUri(72155137);
        pushInt(type);
        pushInt64(msgId);
        pushBytes(data);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        // The base class reads its part first, so the pops below start right after it.
        super.unmarshall(data);
        type = popInt();
        msgId = popInt64();
        this.data = popBytes();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PDataSendReq{");
        sb.append("type=").append(type);
        sb.append(", msgId=").append(msgId);
        // Arrays.toString lists every byte and prints "null" for a null payload.
        sb.append(", data=").append(Arrays.toString(data));
        sb.append('}');
        return sb.toString();
    }
}
