/*
 * Describes a video attachment: video and screenshot urls, duration, size, width, height, a
 * timestamp and a token. marshall sets the uri and writes the two strings, two ints, two shorts,
 * the long and the final string in that order, and unmarshall reads the same sequence.
 */
package unnamed;

public class PimVideoInfo extends ProtoPacket {

	public String videoUrl;
	public String screenshotUrl;
	public int duration;
	public int size;
	/**
	 * width and height are shorts, so a value such as 40000 cannot be held.
	 */
	public short width;
	public short height;
	public long timestamp;
	public String token;

	@Override
	public byte[] marshall() {
		setUri(26279947);
		pushString16(videoUrl);
		pushString16(screenshotUrl);
		pushInt(duration);
		pushInt(size);
		pushShort(width);
		pushShort(height);
		pushInt64(timestamp);
		pushString16(token);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		videoUrl = popString16();
		screenshotUrl = popString16();
		duration = popInt();
		size = popInt();
		width = popShort();
		height = popShort();
		timestamp = popInt64();
		token = popString16();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PIMVideoInfo{");
		sb.append("videoUrl=").append(videoUrl);
		sb.append(", screenshotUrl=").append(screenshotUrl);
		sb.append(", duration=").append(duration);
		sb.append(", size=").append(size);
		sb.append(", width=").append(width);
		sb.append(", height=").append(height);
		sb.append(", timestamp=").append(timestamp);
		sb.append(", token='").append(token).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
