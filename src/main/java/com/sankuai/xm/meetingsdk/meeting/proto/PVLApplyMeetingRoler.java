/*
 * Role request packet. marshall sets its uri and writes vlid, uid, roler and deviceType in that
 * order, and unmarshall reads them back in the same order. Any change to one sequence must be made
 * in the other too, or decoding shifts every later field.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLApplyMeetingRoler extends ProtoPacket {
	public short roler;
	public int vlid;
	public long uid;
	/**
	 * This is sent as 1 unless the caller sets another value before marshall.
	 */
	public byte deviceType = 1;

	@Override
	public byte[] marshall() {
		setUri(72089611);
		pushInt(vlid);
		pushInt64(uid);
		pushShort(roler);
        pushByte(deviceType);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] data) {
		super.unmarshall(data);
		vlid = popInt();
		uid = popInt64();
		roler = popShort();
        deviceType = popByte();
	}

	@Override
	public String toString() {
		return "PVLApplyMeetingRoler" + "{" + 
				"vlid=" + vlid +
				", uid=" + uid +
				", roler=" + roler +
				", deviceType=" + deviceType +
				"}";
	}

}
