/*
 * Join request packet carrying meeting id, uid, password, device type and cid. They are written
 * and read in that order, with the password going through pushString16 and popString16. deviceType
 * and cid are sent as 1 unless set before marshall.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLJoin extends ProtoPacket {
	public int vlid;
	public long uid;
	public String password;
	public byte deviceType = 1;
	public int cid = 1;

	@Override
	public byte[] marshall() {
		setUri(72089603);
		pushInt(vlid);
		pushInt64(uid);
		pushString16(password);
        pushByte(deviceType);
        pushInt(cid);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] data) {
		super.unmarshall(data);
		vlid = popInt();
		uid = popInt64();
		password = popString16();
		deviceType = popByte();
        cid = popInt();
	}

	@Override
	public String toString() {
		return "PVLJoin" + "{" + 
				"vlid=" + vlid +
				", uid=" + uid +
				", password='" + password +
				", deviceType='" + deviceType +
				"', cid='" + cid +
                "'}";
	}

}
