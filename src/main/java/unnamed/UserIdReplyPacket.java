package unnamed;

public class UserIdReplyPacket extends ProtoPacket {
	public long uid;
	public long userId;
	
	public UserIdReplyPacket() {
		uid = 0;
		userId = 0;
	}
	
	@Override
	public byte[] marshall() {
		// Wire order is uid then userId, both int64; unmarshall reads them in the same order.
		setUri(0x3000E);
		pushInt64(uid);
		pushInt64(userId);
		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] b) {
		super.unmarshall(b);
		uid = popInt64();
		userId = popInt64();
	}
	
}
