/*
 * Describes a file attachment under URI 0x1910010: id, download URL, name, format, size and access
 * token. marshall writes four strings, then the size as a 32-bit int, then the token, and
 * unmarshall pops them in that order.
 */
package unnamed;

//文件
public class PimFileInfo extends ProtoPacket {
    public String id;       // 文件的id
    public String url;      // 文件的下载地址
    public String name;     // 文件的名称
    public String format;   // 文件的格式
    public int    size;     // 文件大小
    public String token;    // 权限字段

    public PimFileInfo() {
    }

    @Override
    public byte[] marshall() {
        setUri(0x1910010);
        pushString16(id);
        pushString16(url);
        pushString16(name);
        pushString16(format);
        pushInt(size);
        pushString16(token);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        id = popString16();
        url = popString16();
        name = popString16();
        format = popString16();
        // The size sits between the format and token strings on the wire, so it has to be popped
        // as an int at exactly this point.
        size = popInt();
        token = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMFileInfo{");
        sb.append("id='").append(id).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", format='").append(format).append('\'');
        sb.append(", size=").append(size);
        sb.append(", token='").append(token).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
