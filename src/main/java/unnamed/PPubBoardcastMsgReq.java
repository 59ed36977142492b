/*
 * Carries a broadcast message request with the sender uid, target app id, message type, raw
 * message bytes, cts, pushType, delta, an extension string and a target device byte. marshall sets
 * the uri and pushes all twelve fields in declaration order, and unmarshall pops them in that same
 * order, so a new field must go into both at the same position. Only getters are exposed, so on
 * this side the values come from unmarshall.
 */
package unnamed;

import java.util.Arrays;

public class PPubBoardcastMsgReq extends ProtoPacket {

	private byte deviceType;
	private String msgUuid;
	private long msgId;
	private long fromUid;
	private short toAppId;
	private int type;
	private byte[] message;
	private long cts;
	private int pushType;
	private int delta;
	private String extension;

	/**
	 * (byte) 0xFF is -1 as a signed byte, so toString prints -1 for the default; it is sent as
	 * that one byte unless unmarshall has replaced it.
	 */
	private byte toDeviceTypes = (byte) 0xFF;

	public String getMsgUuid() {
		return msgUuid;
	}

	public long getFromUid() {
		return fromUid;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the stored array itself, so a caller who changes it also changes this packet.
	 */
	public byte[] getMessage() {
		return message;
	}

	public long getCts() {
		return cts;
	}

	public long getMsgId() {
		return msgId;
	}

	public String getExtension() {
		return extension;
	}

	@Override
	public byte[] marshall() {
		setUri(26869773);
		pushByte(deviceType);
		pushString16(msgUuid);
		pushInt64(msgId);
		pushInt64(fromUid);
		pushShort(toAppId);
		pushInt(type);
		pushBytes(message);
		pushInt64(cts);
		pushInt(pushType);
		pushInt(delta);
		pushString16(extension);
		pushByte(toDeviceTypes);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		deviceType = popByte();
		msgUuid = popString16();
		msgId = popInt64();
		fromUid = popInt64();
		toAppId = popShort();
		type = popInt();
		message = popBytes();
		cts = popInt64();
		pushType = popInt();
		delta = popInt();
		extension = popString16();
		toDeviceTypes = popByte();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PPubBoardcastMsgReq{");
		sb.append("deviceType=").append(deviceType);
		sb.append(", msgUuid='").append(msgUuid).append('\'');
		sb.append(", msgId=").append(msgId);
		sb.append(", fromUid=").append(fromUid);
		sb.append(", toAppId=").append(toAppId);
		sb.append(", type=").append(type);
		sb.append(", message=").append(Arrays.toString(message));
		sb.append(", cts=").append(cts);
		sb.append(", pushType=").append(pushType);
		sb.append(", delta=").append(delta);
		sb.append(", extension=").append(extension);
		sb.append(", toDeviceTypes=").append(toDeviceTypes);
		sb.append('}');
		return sb.toString();
	}
}
