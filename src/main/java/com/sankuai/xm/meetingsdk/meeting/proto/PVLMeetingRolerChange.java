/*
 * Serializes a vlid followed by a uid-to-role map under PVLMEETINGROLERCHANGE_URI. The map goes
 * out as a 16-bit count and then (uid, role) pairs. unmarshall puts those pairs back into the map
 * that the constructor created.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import unnamed.ProtoPacket;

public class PVLMeetingRolerChange extends ProtoPacket {
    public int vlid;
    //map<uid,role>
    public Map<Long,Short> rolers;
    public PVLMeetingRolerChange(){
        // Created here so that unmarshall can call put without a null check.
        rolers = new HashMap<>();
    }
    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLMEETINGROLERCHANGE_URI);
        pushInt(vlid);
        // A null map is sent as a count of 0 with no entries.
        int cnt = rolers == null ? 0 : rolers.size();
        // The count goes out as a short. For example, a map of 3 entries writes 3, then three
        // pairs of a 64-bit uid and a 16-bit role.
        pushShort((short) cnt);
        if (cnt > 0) {
            // HashMap iteration order is unspecified, so pair order on the wire can vary. The
            // receiver does not depend on it because it rebuilds a map.
            Set<Map.Entry<Long, Short>> set = rolers.entrySet();
            for (Map.Entry<Long, Short> entry : set) {
                pushInt64(entry.getKey());
                pushShort(entry.getValue());
            }
        }
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        vlid = popInt();
        short sz = popShort();
        // sz is signed, so a negative count read from the data makes the loop run zero times.
        for (int i = 0; i < sz; i++) {
            long uid = popInt64();
            short role = popShort();
            // Pairs are added to whatever the map already holds, and a repeated uid keeps the last
            // role read.
            rolers.put(uid,role);
        }
    }

    @Override
    public String toString() {
        return "PVLMeetingRolerChange{" +
                "vlid=" + vlid +
                ", rolers=" + rolers +
                '}';
    }
}
