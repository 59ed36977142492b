/*
 * Has the same acknowledgement shape as the message ack, but without cts and delta and with its
 * own uri. deviceType, uid, msgIds and msgCategory are written and read back in that order.
 */
package unnamed;

import java.util.Arrays;

public class PPubAckSyncMsgs extends ProtoPacket {

	private byte deviceType;
	private long uid;
	private long[] msgIds;
	/**
	 * Starts at 1, so a category that was never set still goes out as 1.
	 */
	private byte msgCategory = 1;

	public void setDeviceType(byte deviceType) {
		this.deviceType = deviceType;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setMsgIds(long[] msgIds) {
		// Stores the caller's array itself, so later changes to it show up in the next marshall.
		this.msgIds = msgIds;
	}

	public void setMsgCategory(byte msgCategory) {
		this.msgCategory = msgCategory;
	}

	@Override
	public byte[] marshall() {
		setUri(26869801);
		pushByte(deviceType);
		pushInt64(uid);
		pushInt64Array(msgIds);
		pushByte(msgCategory);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		deviceType = popByte();
		uid = popInt64();
		msgIds = popInt64Array();
		msgCategory = popByte();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PPubAckSyncMsgs{");
		sb.append("deviceType=").append(deviceType);
		sb.append(", uid=").append(uid);
		sb.append(", msgIds=").append(Arrays.toString(msgIds));
		sb.append(", msgCategory=").append(msgCategory);
		sb.append('}');
		return sb.toString();
	}
}
