/*
 * Packs a custom template notice made of five strings under URI 0x191001D: template name, title,
 * content, link name and link address. The public fields are assigned directly. marshall writes
 * them in declaration order and unmarshall reads them back in that order, so the two methods must
 * change together.
 */
package unnamed;

//PIM自定义信息
public class PimCustomInfo extends ProtoPacket {
    public String templateName;   // 模板名称
    public String contentTitle;   // 通告标题
    public String content;        // 内容描述
    public String linkName;       // 链接名称
    public String link;           // 链接地址

    public PimCustomInfo() {
    }

    @Override
    public byte[] marshall() {
        setUri(0x191001D);
        pushString16(templateName);
        pushString16(contentTitle);
        pushString16(content);
        pushString16(linkName);
        pushString16(link);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        templateName = popString16();
        contentTitle = popString16();
        content = popString16();
        linkName = popString16();
        link = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMCustomInfo{");
        // Every value in the text form is wrapped in single quotes, including a null field, which
        // prints as 'null'.
        sb.append("templateName='").append(templateName).append('\'');
        sb.append(", contentTitle='").append(contentTitle).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", linkName='").append(linkName).append('\'');
        sb.append(", link='").append(link).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
