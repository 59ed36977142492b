/*
 * Defines the packet sent under PVLLEAVE_URI. marshall writes vlid, uid and deviceType, and
 * unmarshall pops the same three fields in the same order.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLLeave extends ProtoPacket {
    public int vlid;
    public long uid;
    /**
     * Starts at 1, so a leave built without setting it still sends 1.
     */
    public byte deviceType = 1;
    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLLEAVE_URI);
        pushInt(vlid);
        pushInt64(uid);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        // The pop order must match the push order in marshall, or uid would be read from vlid's
        // bytes.
        vlid = popInt();
        uid = popInt64();
        deviceType = popByte();
    }

    @Override
    public String toString() {
        return "PVLLeave{" +
                "vlid=" + vlid +
                ", uid=" + uid +
                ", deviceType=" + deviceType +
                '}';
    }
}
