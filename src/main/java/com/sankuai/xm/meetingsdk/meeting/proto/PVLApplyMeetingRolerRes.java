/*
 * Role request response carrying result code, meeting id, role and device type, written and read
 * in that order with resCode first. ProtoHandler decodes it under the same uri and forwards
 * resCode, vlid and roler.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLApplyMeetingRolerRes extends ProtoPacket {
	public int resCode;
	public int vlid;
	public short roler;
    public byte deviceType;

	@Override
	public byte[] marshall() {
		setUri(72089612);
		pushInt(resCode);
		pushInt(vlid);
		pushShort(roler);
        pushByte(deviceType);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] data) {
		super.unmarshall(data);
		resCode = popInt();
		vlid = popInt();
		roler = popShort();
        deviceType = popByte();
	}

	@Override
	public String toString() {
		return "PVLApplyMeetingRolerRes" + "{" + 
				"resCode=" + resCode +
				", vlid=" + vlid +
				", roler=" + roler +
				", deviceType=" + deviceType +
				"}";
	}

}
