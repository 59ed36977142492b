/*
 * Carries one int64 user id, written after setting the uri and read back by unmarshall.
 */
package unnamed;

public class UserIdPacket extends ProtoPacket {
	public long userId;
	
	public UserIdPacket() {
		userId = 0;
	}
	
	@Override
	public byte[] marshall() {
		setUri(0x3000D);
		pushInt64(userId);
		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] b) {
		super.unmarshall(b);
		userId = popInt64();
	}	
}
