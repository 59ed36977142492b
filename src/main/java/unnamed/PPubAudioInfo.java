/*
 * Describes an audio attachment by url, codec, duration, stamp and token. These are written after
 * the uri is set and read back in the same order, with both strings going through pushString16 and
 * popString16.
 */
package unnamed;

public class PPubAudioInfo extends ProtoPacket {

	public String url;
	public short codec;
	/**
	 * This is a short, so values above 32767 cannot be held.
	 */
	public short duration;
	public long stamp;
	public String token;

	public PPubAudioInfo() {
	}

	@Override
	public byte[] marshall() {
		setUri(26869782);
		pushString16(url);
		pushShort(codec);
		pushShort(duration);
		pushInt64(stamp);
		pushString16(token);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		url = popString16();
		codec = popShort();
		duration = popShort();
		stamp = popInt64();
		token = popString16();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PPubAudioInfo{");
		sb.append("url=").append(url);
		sb.append(", codec='").append(codec).append('\'');
		sb.append(", duration=").append(duration);
		sb.append(", stamp=").append(stamp);
		sb.append(", token=").append(token);
		sb.append('}');
		return sb.toString();
	}
}
