/*
 * Builds an acknowledgement of message ids for one uid and device type, filled through the setters
 * before marshall. marshall writes deviceType, uid, the id array, msgCategory, cts and delta in
 * that order, and unmarshall reads the same sequence.
 */
package unnamed;

import java.util.Arrays;

public class PPubAckMsgs extends ProtoPacket {

	private byte deviceType;
	private long uid;
	private long[] msgIds;
	/**
	 * cts and delta have no setter, so a packet built locally writes 0 for both; only unmarshall
	 * fills them.
	 */
	private long cts;
	private long delta;
	/**
	 * Stays 1 when setMsgCategory is not called.
	 */
	private byte msgCategory = 1;

	public void setDeviceType(byte deviceType) {
		this.deviceType = deviceType;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setMsgIds(long[] msgIds) {
		this.msgIds = msgIds;
	}

	public void setMsgCategory(byte msgCategory) {
		this.msgCategory = msgCategory;
	}

	@Override
	public byte[] marshall() {
		setUri(26869767);
		pushByte(deviceType);
		pushInt64(uid);
		pushInt64Array(msgIds);
		pushByte(msgCategory);
		pushInt64(cts);
		pushInt64(delta);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		deviceType = popByte();
		uid = popInt64();
		msgIds = popInt64Array();
		msgCategory = popByte();
		cts = popInt64();
		delta = popInt64();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PPubAckMsgs{");
		sb.append("deviceType=").append(deviceType);
		sb.append(", uid=").append(uid);
		sb.append(", msgIds=").append(Arrays.toString(msgIds));
		sb.append(", msgCategory=").append(msgCategory);
		sb.append('}');
		return sb.toString();
	}
}
