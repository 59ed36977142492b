/*
 * Carries an emoticon reference as three strings (category, type and name) under URI 0x1910013.
 * marshall writes them in that order, and unmarshall reads them back in the same order after
 * super.unmarshall has processed the bytes.
 */
package unnamed;

//表情
public class PimEmotionInfo extends ProtoPacket {
    public String category;      // 表情类别
    public String type;          // 表情类型
    public String name;          // 表情名称

    public PimEmotionInfo() {
    }

    @Override
    public byte[] marshall() {
        setUri(0x1910013);
        pushString16(category);
        pushString16(type);
        pushString16(name);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        category = popString16();
        type = popString16();
        name = popString16();
    }

    @Override
    public String toString() {
        // The output lists the same three fields in wire order.
        final StringBuilder sb = new StringBuilder("PIMEmotionInfo{");
        sb.append("category='").append(category).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
