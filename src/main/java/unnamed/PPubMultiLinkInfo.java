/*
 * Packs a short count and one string as a ProtoPacket, encoded and decoded in the same order.
 */
package unnamed;

public class PPubMultiLinkInfo extends ProtoPacket {

    public short num;
    public String links;

    @Override
    public byte[] marshall() {
        setUri(26869787);
        // num goes first as a 16-bit value, then links, so unmarshall pops a short before the
        // string.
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
        final StringBuilder sb = new StringBuilder("PPubMultiLinkInfo{");
        sb.append("num=").append(num);
        sb.append(", links=").append(links);
        sb.append('}');
        return sb.toString();
    }

}
