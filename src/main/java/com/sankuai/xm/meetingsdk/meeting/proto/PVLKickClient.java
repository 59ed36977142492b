/*
 * Kick notice packet that puts uid before vlid on the wire, followed by the device type.
 * unmarshall keeps that same order, so the layout cannot be taken from the field declaration
 * order.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLKickClient extends ProtoPacket {
	public int vlid;
	public long uid;
    public byte deviceType;

	@Override
	public byte[] marshall() {
		setUri(72089632);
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
		return "PVLKickClient" + "{" + 
				"vlid=" + vlid +
				", uid=" + uid +
				", deviceType='" + deviceType +
                "'}";
	}

}
