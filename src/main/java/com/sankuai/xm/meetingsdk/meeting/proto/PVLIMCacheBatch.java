/*
 * Batch packet holding a meeting id followed by an array of byte arrays. Each element is a
 * complete message packet, which ProtoHandler unmarshalls separately through parseMessageInfo.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLIMCacheBatch extends ProtoPacket {
	public int vlid;
	public byte[][] im_msgs;

	@Override
	public byte[] marshall() {
		setUri(72089617);
		pushInt(vlid);
		pushBytesArray(im_msgs);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] data) {
		super.unmarshall(data);
		vlid = popInt();
		im_msgs = popBytesArray();
	}

	@Override
	public String toString() {
		return "PVLIMCacheBatch" + "{" + 
				"vlid=" + vlid +
				", im_msgs=" + im_msgs +
				"}";
	}

}
