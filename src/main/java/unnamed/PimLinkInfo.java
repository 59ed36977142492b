/*
 * Packs a hyperlink preview made of four strings (title, thumbnail image, content and link
 * address) under URI 0x191000E. The fields are public and assigned directly. marshall writes them
 * in declaration order and unmarshall reads them back in that order.
 */
package unnamed;

//链接
public class PimLinkInfo extends ProtoPacket {
    public String title;           // 超链接的标题
    public String image;           // 超链接的缩略图
    public String content;         // 超链接的内容
    public String link;            // 超链接地址

    public PimLinkInfo() {
    }

    @Override
    public byte[] marshall() {
        setUri(0x191000E);
        pushString16(title);
        pushString16(image);
        pushString16(content);
        pushString16(link);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        // Each pop consumes the next string in push order, so the title must be read first.
        title = popString16();
        image = popString16();
        content = popString16();
        link = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMLinkInfo{");
        sb.append("title='").append(title).append('\'');
        sb.append(", image='").append(image).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", link='").append(link).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
