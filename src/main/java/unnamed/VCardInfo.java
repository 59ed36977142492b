/*
 * Carries a uid, a name, an account and two short type codes as a ProtoPacket, pushed in marshall
 * and popped in the same order in unmarshall.
 */
package unnamed;

public class VCardInfo extends ProtoPacket {

    public long uid;
    public String name;
    public String account;
    public short type;
    public short subtype;

    @Override
    public byte[] marshall() {
        setUri(26869790);
        // Layout: 64-bit uid, two strings, then two shorts.
        pushInt64(uid);
        pushString16(name);
        pushString16(account);
        pushShort(type);
        pushShort(subtype);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        // The superclass reads the bytes before the pops start.
        super.unmarshall(bytes);
        uid = popInt64();
        name = popString16();
        account = popString16();
        type = popShort();
        subtype = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubVCardInfo{");
        sb.append("uid=").append(uid);
        sb.append(", name='").append(name).append('\'');
        sb.append(", account='").append(account).append('\'');
        // type and subtype are shorts but printed in quotes like strings.
        sb.append(", type='").append(type).append('\'');
        sb.append(", subtype='").append(subtype).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
