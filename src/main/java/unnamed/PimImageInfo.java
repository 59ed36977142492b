/*
 * Carries an image's thumbnail, normal and original URLs, its image type, its original size and an
 * access token under URI 0x191000C. The wire order is not the declaration order: token is written
 * before originSize, and unmarshall pops in that same wire order. Any change must follow the push
 * sequence in marshall, not the field list.
 */
package unnamed;

//图片
public class PimImageInfo extends ProtoPacket {
    public String thumbnail;      // 缩略图的下载地址
    public String normal;         // 普通图的下载地址
    public String original;       // 原图的下载地址
    public String type;           // 图片类型
    public int    originSize;     // 原图大小
    public String token;          // 权限

    public PimImageInfo() {
    }

    @Override
    public byte[] marshall() {
        setUri(0x191000C);
        pushString16(thumbnail);
        pushString16(normal);
        pushString16(original);
        pushString16(type);
        pushString16(token);
        // The size goes last, after the token string, and the text output follows this order too.
        pushInt(originSize);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        thumbnail = popString16();
        normal = popString16();
        original = popString16();
        type = popString16();
        token = popString16();
        originSize = popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMImageInfo{");
        sb.append("thumbnail='").append(thumbnail).append('\'');
        sb.append(", normal='").append(normal).append('\'');
        sb.append(", original='").append(original).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", token='").append(token).append('\'');
        sb.append(", originSize='").append(originSize).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
