/*
 * Packs four strings as a ProtoPacket; marshall pushes them after setting the uri, and unmarshall
 * pops them after the superclass has read the bytes.
 */
package unnamed;

public class PPubLinkInfo extends ProtoPacket {

    public String title;
    public String image;
    public String content;
    public String link;

    @Override
    public byte[] marshall() {
        setUri(26869786);
        pushString16(title);
        pushString16(image);
        pushString16(content);
        pushString16(link);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        // The superclass must consume the bytes first; the pops then follow the push order title,
        // image, content, link.
        super.unmarshall(bytes);
        title = popString16();
        image = popString16();
        content = popString16();
        link = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubLinkInfo{");
        sb.append("title='").append(title).append('\'');
        sb.append(", image='").append(image).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", link='").append(link).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
