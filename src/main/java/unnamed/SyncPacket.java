/*
 * Serializes a sync request: marshall sets the fixed uri, pushes appId, uid and payload in that
 * order, then lets ProtoPacket produce the final bytes.
 */
package unnamed;

public class SyncPacket extends ProtoPacket {
    public short appId = 0;
    public long uid = 0L;
    public byte[] payload = null;

    @Override
    public byte[] marshall() {
        this.setUri(1966080004);
        this.pushShort(this.appId);
        this.pushInt64(this.uid);
        this.pushBytes(this.payload);
        return super.marshall();
    }
}
