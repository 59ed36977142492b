/*
 * Carries two URL strings, a duration, a size, dimensions, a timestamp and a token as a
 * ProtoPacket. marshall sets the uri and pushes the fields; unmarshall lets the superclass read
 * the bytes and pops them back in the same order.
 */
package unnamed;

public class PPubVideoInfo extends ProtoPacket {

    public String videoUrl;
    public String screenshotUrl;
    public int duration;
    public int size;
    public short width;
    public short height;
    public long timestamp;
    public String token;

    @Override
    public byte[] marshall() {
        setUri(26869783);
        // Layout: two strings, two ints, two shorts, a 64-bit timestamp, then token last; the pop
        // sequence in unmarshall mirrors it.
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
        // Must stay popInt64 to pair with pushInt64 in marshall; token is read right after it.
        timestamp = popInt64();
        token = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubVideoInfo{");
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
