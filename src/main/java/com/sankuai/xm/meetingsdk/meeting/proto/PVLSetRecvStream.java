/*
 * Defines the request under PVLSetRecvStream_URI. It sends vlid, uid, deviceType and the recv flag
 * as one byte.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLSetRecvStream extends ProtoPacket {
    public long uid;
    public int vlid;
    /**
     * No default here, so an unset value goes out as 0.
     */
    public byte deviceType;
    public byte recv;

    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLSetRecvStream_URI);
        // vlid is pushed first even though uid is declared first. The wire order follows marshall,
        // not the field order.
        pushInt(vlid);
        pushInt64(uid);
        pushByte(deviceType);
        pushByte(recv);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        vlid = popInt();
        uid = popInt64();
        deviceType = popByte();
        // recv is one byte and the last field. It is read after deviceType to match marshall.
        recv = popByte();
    }

    @Override
    public String toString() {
        return "PVLSetRecvStream{" +
                "uid=" + uid +
                ", vlid=" + vlid +
                ", dt=" + deviceType +
                ", recv=" + recv +
                '}';
    }
}
