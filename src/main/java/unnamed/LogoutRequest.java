package unnamed;

public class LogoutRequest extends ProtoPacket {
	public long userId;
	
	public LogoutRequest() {
		userId = 0;
	}
	
	@Override
	public byte[] marshall() {
		// The body is a single int64 user id.
		setUri(0x3000B);
		pushInt64(userId);
		return super.marshall();
	}
}
