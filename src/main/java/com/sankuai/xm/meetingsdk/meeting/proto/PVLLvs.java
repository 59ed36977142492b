/*
 * Defines the packet sent under PVLLVS_URI. It carries only vlid and uid, written and read in that
 * order.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLLvs extends ProtoPacket {
    /**vlid*/
    public int vlid;
    /**
     * Written as a 64-bit value with pushInt64, after the 32-bit vlid.
     */
    public long uid;
    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLLVS_URI);
        pushInt(vlid);
        pushInt64(uid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        vlid = popInt();
        uid = popInt64();
    }
    @Override
    public String toString(){
        return "PVLLvs{vlid=" + vlid +
                ", uid=" + uid + "}";
    }
}
