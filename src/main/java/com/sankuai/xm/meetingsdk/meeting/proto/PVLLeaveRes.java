/*
 * Defines the packet under PVLLEAVERES_URI, one of the URIs listed in ProtoUriSet.URIS. It carries
 * a result code ahead of the same vlid, uid and deviceType fields that PVLLeave sends. marshall
 * and unmarshall share one field order.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLLeaveRes extends ProtoPacket {
    public int resCode;
    public int vlid;
    public long uid;
    /**
     * Unlike PVLLeave, this field has no default, so it stays 0 until it is set or unmarshalled.
     */
    public byte deviceType;

    public PVLLeaveRes() {
    }

    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLLEAVERES_URI);
        pushInt(resCode);
        pushInt(vlid);
        pushInt64(uid);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        // resCode is the first field after the base packet data, so it sits before vlid on the
        // wire.
        resCode = popInt();
        vlid = popInt();
        uid = popInt64();
        deviceType = popByte();
    }

    @Override
    public String toString() {
        return "PVLLeaveRes{" +
                "resCode=" + resCode +
                ", vlid=" + vlid +
                ", uid=" + uid +
                ", deviceType=" + deviceType +
                '}';
    }
}
