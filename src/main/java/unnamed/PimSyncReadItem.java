/*
 * Describes one read-sync entry by chat id, stamp, a type byte and a peer app id, with a setter
 * and getter for each. marshall sets the uri and writes the two longs, then the byte and then the
 * short, and unmarshall reads that order back.
 */
package unnamed;

public class PimSyncReadItem extends ProtoPacket {

	private long chatId;
	private long stamp;
	private byte type;
	/**
	 * This is a short, so ids above 32767 cannot be stored.
	 */
	private short peerAppId;

	public long getChatId() {
		return chatId;
	}

	public void setChatId(long chatId) {
		this.chatId = chatId;
	}

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public short getPeerAppId() {
		return peerAppId;
	}

	public void setPeerAppId(short peerAppId) {
		this.peerAppId = peerAppId;
	}

	@Override
	public byte[] marshall() {
		setUri(26279959);
		pushInt64(chatId);
		pushInt64(stamp);
		// type is one byte, so it ranges from -128 to 127.
		pushByte(type);
		pushShort(peerAppId);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		chatId = popInt64();
		stamp = popInt64();
		type = popByte();
		peerAppId = popShort();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PIMSyncReadItem{");
		sb.append("chatId=").append(chatId);
		sb.append(", stamp=").append(stamp);
		sb.append(", type=").append(type);
		sb.append(", peerAppId=").append(peerAppId);
		sb.append('}');
		return sb.toString();
	}
}
