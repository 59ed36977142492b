package unnamed;

public class TimeSyncResponse extends ProtoPacket {
	public long uid;
	public long version;
	
	public TimeSyncResponse() {
		uid = 0;
		version = 0;
	}
	
	@Override
	public void unmarshall(byte[] b) {
		// Reads uid then version, each int64.
		super.unmarshall(b);
		uid = popInt64();
		version = popInt64();
	}
}
