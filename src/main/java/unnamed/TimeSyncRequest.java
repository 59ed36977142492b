package unnamed;

public class TimeSyncRequest extends ProtoPacket {
	public long userId;
	
	public TimeSyncRequest() {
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
