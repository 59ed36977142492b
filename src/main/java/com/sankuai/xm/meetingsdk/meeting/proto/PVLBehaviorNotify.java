/*
 * Notification packet carrying a meeting id, uid, device type and a map from integer behavior keys
 * to integer values. The map goes on the wire as a short count followed by key and value int
 * pairs, in the map's iteration order. unmarshall mirrors that layout.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import java.util.HashMap;
import java.util.Map;

import unnamed.ProtoPacket;

public class PVLBehaviorNotify extends ProtoPacket {
    public static final int VL_SPEECH_MODE = 1;

    public static final int VL_VIDEO_RECORD = 2;

    public static final int VL_AUDIO_RECORD = 3;

	public int vlid;
	public long uid;
    public byte device_type = 1;
	public HashMap<Integer, Integer> behavior = new HashMap<Integer, Integer>();

	@Override
	public byte[] marshall() {
		setUri(72090602);
		pushInt(vlid);
		pushInt64(uid);
        pushByte(device_type);

        // A null map is written as a zero count with no entries, so marshall still works with
        // behavior set to null. The count is cast to short, so the map must hold at most 32767
        // entries for the count to match the pairs that follow.
        int size = behavior == null ? 0 : behavior.size();
        pushShort((short)size);

        if (size > 0) {
            for (Map.Entry<Integer, Integer> entry : behavior.entrySet()) {
                pushInt(entry.getKey());
                pushInt(entry.getValue());
            }
        }

		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] data) {
		super.unmarshall(data);
		vlid = popInt();
		uid = popInt64();
        device_type = popByte();

        // Entries are put into the existing map without clearing it first, so decoding into a
        // reused instance keeps earlier keys. A key repeated on the wire keeps its last value, and
        // a negative count reads no entries.
        short size = popShort();
        for (int i = 0; i < size; i++) {
            Integer key = popInt();
            Integer value = popInt();
            behavior.put(key, value);
        }
	}

	@Override
	public String toString() {
		return "PVLBehaviorNotify" + "{" + 
				"vlid=" + vlid +
				", uid=" + uid +
				", device_type=" + device_type +
				", behavior=" + behavior +
				"}";
	}

}
