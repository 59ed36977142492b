/*
 * Wraps an opaque byte payload with meeting id, opt_uid, a sequence number and an is_im flag.
 * marshall writes them in declaration order with deviceType last, and unmarshall reads the same
 * order. deviceType is sent as 1 unless set beforehand.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLBro2Others extends ProtoPacket {
	public int vlid;
	public long opt_uid;
	public int seq;
	public boolean is_im;
	public byte[] data;
    public byte deviceType = 1;

	@Override
	public byte[] marshall() {
		setUri(72089630);
		pushInt(vlid);
		pushInt64(opt_uid);
		pushInt(seq);
		pushBool(is_im);
		pushBytes(data);
        pushByte(deviceType);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] data) {
		super.unmarshall(data);
		vlid = popInt();
		opt_uid = popInt64();
		seq = popInt();
		is_im = popBool();
		// this.data is required because the parameter is also named data. Without it, the popped
		// bytes would overwrite the parameter and the field would stay unchanged.
		this.data = popBytes();
        deviceType = popByte();
	}

	@Override
	public String toString() {
		return "PVLBro2Others" + "{" + 
				"vlid=" + vlid +
				", opt_uid=" + opt_uid +
				", seq=" + seq +
				", is_im=" + is_im +
				", data='" + data +
				", deviceType=" + deviceType +
				"}";
	}

}
