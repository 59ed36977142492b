package unnamed;

public class TimeSyncRequest extends ProtoPacket {
	public long localTime;
	
	public TimeSyncRequest() {
		localTime = 0;
	}
	
	@Override
	public byte[] marshall() {
		// The body is a single int64, the local time.
		setUri(0x3000B);
		pushInt64(localTime);
		return super.marshall();
	}
}
