/*
 * Join result packet with result code, session and media server fields, a member map, a key and a
 * per-member device type map. Each map is encoded as a short entry count followed by its entries.
 * unmarshall reads fields strictly in the order marshall writes them, which differs from
 * declaration order: mp_port and members come before mp_udpip.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import java.util.HashMap;
import java.util.Map;

import unnamed.ProtoPacket;

public class PVLJoinRes extends ProtoPacket {
	public int resCode;
	public int vlid;
	public int sid;
	public int mp_tcpip;
	public short mp_port;
	public Map<Long, Short> members = new HashMap<Long, Short>();
	public int mp_udpip;
	public String key;
	public byte deviceType;
	public Map<Long, Byte> membersDeviceType = new HashMap<Long, Byte>();

	@Override
	public byte[] marshall() {
		setUri(72089604);
		pushInt(resCode);
		pushInt(vlid);
		pushInt(sid);
		pushInt(mp_tcpip);
		pushShort(mp_port);
        // A null map is encoded as an empty one. The short count limits each map to 32767 entries,
        // and entries follow HashMap iteration order, so two equal maps may produce different byte
        // layouts.
        int size = members == null ? 0 : members.size();
		pushShort((short)size);
        if (size > 0) {
            for (Map.Entry<Long, Short> entry : members.entrySet()) {
                pushInt64(entry.getKey());
                pushShort(entry.getValue());
            }
        }
		pushInt(mp_udpip);
		pushString16(key);
		pushByte(deviceType);
        size = membersDeviceType == null ? 0 : membersDeviceType.size();
        pushShort((short)size);
		if (size > 0) {
            for (Map.Entry<Long, Byte> entry : membersDeviceType.entrySet()) {
                pushInt64(entry.getKey());
                pushByte(entry.getValue());
            }
        }
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] data) {
		super.unmarshall(data);
		resCode = popInt();
		vlid = popInt();
		sid = popInt();
		mp_tcpip = popInt();
		mp_port = popShort();
        // popShort is sign-extended into the int, so a negative count skips the loop. Entries are
        // added to the map created at construction, and a later duplicate uid overwrites an
        // earlier one.
        int size = popShort();
        for (int i = 0; i < size; i++) {
            // Inside this loop, the local Long key shadows the String field key. The field itself
            // is assigned only by popString16 after the loop.
            Long key = popInt64();
            Short value = popShort();
            members.put(key, value);
        }
		mp_udpip = popInt();
		key = popString16();
		deviceType = popByte();
        size = popShort();
        for (int i = 0; i < size; i++) {
            Long key = popInt64();
            Byte value = popByte();
            membersDeviceType.put(key, value);
        }
	}

	@Override
	public String toString() {
		return "PVLJoinRes" + "{" + 
				"resCode=" + resCode +
				", vlid=" + vlid +
				", sid=" + sid +
				", mp_tcpid=" + mp_tcpip +
				", mp_port=" + mp_port +
				", members=" + members +
				", mp_udpip=" + mp_udpip +
				", key='" + key +
				", deviceType='" + deviceType +
				", membersDeviceType='" + membersDeviceType +
                "'}";
	}

}
