/*
 * Defines the packet sent under PVLKICKCLIENTRES_URI. marshall writes uid, vlid and deviceType in
 * that order, and unmarshall reads them back in the same order. The URI is not in
 * ProtoUriSet.URIS.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLKickClientRes extends ProtoPacket {
    public int vlid;
    public long  uid;
    /**
     * Starts at 1 when the sender never sets it; unmarshall replaces it with the value it reads.
     */
    public byte deviceType = 1;
    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLKICKCLIENTRES_URI);
        // uid is written before vlid here, while PVLLeave and PVLPing write vlid first, so a
        // change to one order has to be matched in unmarshall.
        pushInt64(uid);
        pushInt(vlid);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        uid = popInt64();
        vlid = popInt();
        deviceType = popByte();
    }

    @Override
    public String toString() {
        return "PVLKickClientRes{" +
                "vlid=" + vlid +
                ", uid=" + uid +
                ", deviceType='" + deviceType + '\'' +
                '}';
    }
}
