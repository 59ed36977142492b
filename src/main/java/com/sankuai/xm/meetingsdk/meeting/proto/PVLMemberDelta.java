/*
 * Serializes a member change for a vlid under PVLMEMBERDELTA_URI. The packet holds two uid arrays,
 * added then removed, followed by two uid-to-deviceType maps in the same add-then-remove order.
 * Each map is a 16-bit count followed by (64-bit uid, one-byte type) pairs. The constructor
 * creates all four collections, so unmarshall can append to them directly.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ProtoPacket;

public class PVLMemberDelta extends ProtoPacket {
    public int vlid;
    /**
     * uids in the add set, written with pushInt64Array.
     */
    public List<Long> adds;
    /**
     * uids in the remove set, written right after adds.
     */
    public List<Long> dels;
    //map<key,value> key 为uid
    public Map<Long,Byte> addsDeviceType;
    /**
     * Same layout as addsDeviceType, written after it.
     */
    public Map<Long,Byte> delsDeviceType;

    /**
     * Creates all four collections, because unmarshall adds to them without null checks.
     */
    public PVLMemberDelta(){
        adds = new ArrayList<Long>();
        dels = new ArrayList<Long>();
        addsDeviceType = new HashMap<Long,Byte>();
        delsDeviceType = new HashMap<Long,Byte>();
    }
    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLMEMBERDELTA_URI);

        pushInt(vlid);
        // Both lists are passed to pushInt64Array directly, so adds must precede dels here and in
        // unmarshall.
        pushInt64Array(adds);
        pushInt64Array(dels);

        // A null map counts as 0. For example, a map {7→1, 9→2} writes 2, then 7,1 and 9,2 in
        // HashMap iteration order.
        int cnt = addsDeviceType == null ? 0 : addsDeviceType.size();
        pushShort((short) cnt);
        if (cnt > 0) {
            Set<Map.Entry<Long, Byte>> set = addsDeviceType.entrySet();
            for (Map.Entry<Long, Byte> entry : set) {
                pushInt64(entry.getKey());
                pushByte(entry.getValue());
            }
        }

        // cnt is reused for the second map, which has the same count-then-pairs layout.
        cnt = delsDeviceType == null ? 0 : delsDeviceType.size();
        pushShort((short) cnt);
        if (cnt > 0) {
            Set<Map.Entry<Long, Byte>> set = delsDeviceType.entrySet();
            for (Map.Entry<Long, Byte> entry : set) {
                pushInt64(entry.getKey());
                pushByte(entry.getValue());
            }
        }
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        vlid = popInt();
        long[] uids = popInt64Array();
        // A null array adds nothing, leaving adds as it was.
        if(uids != null){
            for(long uid : uids){
                adds.add(uid);
            }
        }
        // Read after adds, mirroring the push order in marshall.
        uids = popInt64Array();
        if(uids != null){
            for(long uid : uids){
                dels.add(uid);
            }
        }

        // cnt is a signed short, so a negative value makes the loop run zero times.
        short cnt = popShort();
        for (int i = 0; i < cnt; i++) {
            long uid = popInt64();
            byte dt = popByte();
            // A repeated uid keeps the last type read. Entries are added to any already in the
            // map.
            addsDeviceType.put(uid,dt);
        }

        // Reads the removal map with the same layout as the add map just above.
        cnt = popShort();
        for (int i = 0; i < cnt; i++) {
            long uid = popInt64();
            byte dt = popByte();
            delsDeviceType.put(uid,dt);
        }


    }

    @Override
    public String toString() {
        return "PVLMemberDelta{" +
                "vlid=" + vlid +
                ", adds=" + adds +
                ", dels=" + dels +
                ", addsDeviceType=" + addsDeviceType +
                ", delsDeviceType=" + delsDeviceType +
                '}';
    }
}
