/*
 * Carries an audio item's download URL, codec, duration, timestamp and access token as a packet
 * under URI 0x191000A. The fields are public and set directly. marshall writes two shorts and a
 * 64-bit stamp between the two string fields, and unmarshall pops them in that same order.
 */
package unnamed;

//音频
public class PimAudioInfo extends ProtoPacket {
    public String url;       // 音频的下载地址
    public short  codec;     // 编码
    public short  duration;  // 时长
    public long   stamp;     // 时间戳
    public String token;     // 权限

    public PimAudioInfo() {
    }

    @Override
    public byte[] marshall() {
        setUri(0x191000A);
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
        final StringBuilder sb = new StringBuilder("PIMAudioInfo{");
        sb.append("url=").append(url);
        // The codec is wrapped in quotes in the text output even though it is a number; the short
        // value itself is what gets printed.
        sb.append(", codec='").append(codec).append('\'');
        sb.append(", duration=").append(duration);
        sb.append(", stamp=").append(stamp);
        sb.append(", token=").append(token);
        sb.append('}');
        return sb.toString();
    }
}
