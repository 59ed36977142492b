/*
 * Broadcast response packet with result code, meeting id, seq and device type, encoded and decoded
 * in that order. ProtoHandler reads it under uri 72089631 and forwards resCode, vlid and seq.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLBro2OthersRes extends ProtoPacket {
	public int resCode;
	public int vlid;
	public int seq;
	public byte deviceType;

	@Override
	public byte[] marshall() {
		setUri(72089631);
		pushInt(resCode);
		pushInt(vlid);
		pushInt(seq);
		pushByte(deviceType);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] data) {
		super.unmarshall(data);
		resCode = popInt();
		vlid = popInt();
		seq = popInt();
		deviceType = popByte();
	}

	@Override
	public String toString() {
		return "PVLBro2OthersRes" + "{" + 
				"resCode=" + resCode +
				", vlid=" + vlid +
				", seq=" + seq +
				", deviceType=" + deviceType +
				"}";
	}

}
