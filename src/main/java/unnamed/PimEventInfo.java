/*
 * Holds an event as a type string and a text string under URI 0x1910014; marshall writes them and
 * unmarshall reads them back in that order.
 */
package unnamed;

//事件
public class PimEventInfo extends ProtoPacket {
    public String type;      // 事件类型
    public String text;      // 文本

    public PimEventInfo() {
    }

    @Override
    public byte[] marshall() {
        setUri(0x1910014);
        pushString16(type);
        pushString16(text);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        // Type comes first on the wire, so it must be popped before the text.
        type = popString16();
        text = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMEventInfo{");
        sb.append("type='").append(type).append('\'');
        sb.append(", text='").append(text).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
