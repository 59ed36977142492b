/*
 * Reports the outcome of a sent message: its uuid, message id, cts, result code and device type.
 * Only getters exist, so outside this class the fields are filled only by unmarshall, which pops
 * them in the order marshall pushes them after setting the uri.
 */
package unnamed;

public class PimSendMsgRes extends ProtoPacket {

	private String msgUuid;
	private long msgId;
	private long cts;
	private int rescode;
	/**
	 * Popped last, as a single byte after rescode.
	 */
	private byte deviceType;

	public String getMsgUuid() {
		return msgUuid;
	}

	public long getMsgId() {
		return msgId;
	}

	public long getCts() {
		return cts;
	}

	public int getRescode() {
		return rescode;
	}

	public byte getDeviceType() {
		return deviceType;
	}

	@Override
	public byte[] marshall() {
		setUri(26279938);
		pushString16(msgUuid);
		pushInt64(msgId);
		pushInt64(cts);
		pushInt(rescode);
		pushByte(deviceType);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		msgUuid = popString16();
		msgId = popInt64();
		cts = popInt64();
		rescode = popInt();
		deviceType = popByte();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PIMSendMsgRes{");
		sb.append("msgUuid='").append(msgUuid).append('\'');
		sb.append(", msgId=").append(msgId);
		sb.append(", cts=").append(cts);
		sb.append(", rescode=").append(rescode);
		sb.append(", deviceType=").append(deviceType);
		sb.append('}');
		return sb.toString();
	}
}
