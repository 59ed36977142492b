package unnamed;

public class LogoutResponse extends ProtoPacket {
	public long uid;
	public short status;
	
	public LogoutResponse() {
		uid = 0;
		status = 0;
	}
	
	@Override
	public void unmarshall(byte[] b) {
		// Reads an int64 uid, then a short status.
		super.unmarshall(b);
		uid = popInt64();
		status = popShort();
	}	
}
