/*
 * Defines the reply under PVLSetRecvStreamRes_URI, which is listed in ProtoUriSet.URIS. It echoes
 * uid, vlid, deviceType and recv, then appends a 32-bit rescode. marshall and unmarshall share one
 * order.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLSetRecvStreamRes extends ProtoPacket {
    public long uid;
    public int vlid;
    public byte deviceType;
    public byte recv;
    public int rescode;

    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLSetRecvStreamRes_URI);
        // uid comes first here, while the request PVLSetRecvStream writes vlid first, so each
        // class needs its own order.
        pushInt64(uid);
        pushInt(vlid);
        pushByte(deviceType);
        pushByte(recv);
        // rescode is the last field, so it is read only after both single-byte fields.
        pushInt(rescode);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        uid = popInt64();
        vlid = popInt();
        deviceType = popByte();
        recv = popByte();
        rescode = popInt();
    }

    @Override
    public String toString() {
        return "PVLSetRecvStreamRes{" +
                "uid=" + uid +
                ", vlid=" + vlid +
                ", dt=" + deviceType +
                ", recv=" + recv +
                '}';
    }
}
