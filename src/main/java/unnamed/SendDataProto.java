/*
 * Builds a data-send packet: a fixed URI, then app id, uid and payload in that order, before the
 * base class frames it.
 */
package unnamed;

public class SendDataProto extends ProtoPacket {
    public short appId = 0;
    public long uid = 0;
    public byte[] payload = null;

    @Override
    public byte[] marshall() {
        setUri(0x75300004);
        pushShort(appId);
        pushInt64(uid);
        pushBytes(payload);
        return super.marshall();
    }
}
