/*
 * Holds five strings and an int size as a ProtoPacket: marshall sets the uri and pushes the fields
 * before the superclass builds the bytes, and unmarshall has the superclass read the bytes, then
 * pops the fields back.
 */
package unnamed;

public class PPubImageInfo extends ProtoPacket {

    public String thumbnail;
    public String normal;
    public String original;
    public String type;
    public String token;
    public int originSize;

    @Override
    public byte[] marshall() {
        setUri(26869784);
        // Push order is the wire layout and must match the pop order in unmarshall field for
        // field.
        pushString16(thumbnail);
        pushString16(normal);
        pushString16(original);
        pushString16(type);
        pushString16(token);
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
        final StringBuilder sb = new StringBuilder("PPubImageInfo{");
        sb.append("thumbnail='").append(thumbnail).append('\'');
        sb.append(", normal='").append(normal).append('\'');
        sb.append(", original='").append(original).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", token='").append(token).append('\'');
        // originSize is an int but is printed in quotes like the strings.
        sb.append(", originSize='").append(originSize).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
