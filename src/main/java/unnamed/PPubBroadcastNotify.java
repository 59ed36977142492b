/*
 * Notifies of a broadcast by sender uid, target app id, message id and delta. These are pushed in
 * that order after the uri is set and popped back the same way; delta has no getter, so it is only
 * visible through toString.
 */
package unnamed;

public class PPubBroadcastNotify extends ProtoPacket {

	private long fromUid;
	private short toAppId;
	private long msgId;
	private int delta;


	public long getFromUid() {
		return fromUid;
	}

	public short getToAppId() {
		return toAppId;
	}

	public long getMsgId() {
		return msgId;
	}

	@Override
	public byte[] marshall() {
		setUri(26869775);
		pushInt64(fromUid);
		pushShort(toAppId);
		pushInt64(msgId);
		pushInt(delta);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		fromUid = popInt64();
		toAppId = popShort();
		msgId = popInt64();
		delta = popInt();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PPubBroadcastNotify{");
		sb.append("fromUid=").append(fromUid);
		sb.append(", toAppId=").append(toAppId);
		sb.append(", msgId=").append(msgId);
		sb.append(", delta=").append(delta);
		sb.append('}');
		return sb.toString();
	}
}
