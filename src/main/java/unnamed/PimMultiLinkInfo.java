/*
 * Carries several links as a short count num and a single links string under URI 0x191000F,
 * written and read in that order.
 */
package unnamed;

//多个链接
public class PimMultiLinkInfo extends ProtoPacket {
    /**
     * num and links are independent fields, and neither method derives one from the other.
     */
    public short  num;
    public String links;

    @Override
    public byte[] marshall() {
        setUri(0x191000F);
        pushShort(num);
        pushString16(links);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        num = popShort();
        links = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMMultiLinkInfo{");
        sb.append("num=").append(num);
        sb.append(", links=").append(links);
        sb.append('}');
        return sb.toString();
    }

}
