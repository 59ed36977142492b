/*
 * Carries a uid and a version as two int64 values; marshall writes them after setting the uri, and
 * unmarshall reads them back in the same order.
 */
package unnamed;

public class PingPacket extends ProtoPacket {
	public long uid;
	public long version;
	
	public  PingPacket() {
		uid = 0;
		version = 0;
	}
	
	@Override
	public byte[] marshall() {
        setUri(0x30003);
        pushInt64(uid);
        pushInt64(version);
        return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] b) {
		super.unmarshall(b);
		uid = popInt64();
		version = popInt64();
	} 
}
