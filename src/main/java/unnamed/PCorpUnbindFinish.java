/*
 * Serializes and parses a corp unbind completion packet with the same field layout as the bind
 * packet, differing only in the URI that marshall sets.
 */
package unnamed;

public class PCorpUnbindFinish extends ProtoPacket {
    private long uid;
    private long cts;

    private int cid;
    private String cname;

    public int getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public byte[] marshall() {
        setUri(52494437);
        pushInt(cid);
        pushString16(cname);
        pushInt64(uid);
        pushInt64(cts);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        // After the base class handles the data, the fields are popped in the order marshall
        // pushes them; reordering either method alone would misread every field after the change.
        super.unmarshall(data);
        cid = popInt();
        cname = popString16();
        uid = popInt64();
        cts = popInt64();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PCorpUnbindFinish{");
        sb.append("uid=").append(uid);
        sb.append(", cid=").append(cid);
        sb.append(", cname=").append(cname);
        sb.append(", cts=").append(cts);
        sb.append('}');
        return sb.toString();
    }
}
