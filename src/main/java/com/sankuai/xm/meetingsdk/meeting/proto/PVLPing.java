/*
 * Defines the packet sent under PVLPING_URI. It carries vlid, uid and deviceType, written and read
 * in that order.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLPing extends ProtoPacket {
    /**vlid*/
    public int vlid;
    public long uid;
    /**
     * Defaults to 1 unless set before marshall; unmarshall overwrites it.
     */
    public byte deviceType = 1;
    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLPING_URI);
        pushInt(vlid);
        pushInt64(uid);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        vlid = popInt();
        uid = popInt64();
        deviceType = popByte();
    }
    @Override
    public String toString(){
        return "PVLPing{vlid=" + vlid +
                ", uid=" + uid +
                ", deviceType=" + deviceType + "}";
    }

}
