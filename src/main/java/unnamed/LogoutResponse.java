package unnamed;

public class LogoutResponse extends ProtoPacket {
	public long serverTime;
	public short status;
	
	public LogoutResponse() {
		serverTime = 0;
		status = 0;
	}
	
	@Override
	public void unmarshall(byte[] b) {
		// Reads an int64 server time, then a short status.
		super.unmarshall(b);
		serverTime = popInt64();
		status = popShort();
	}	
}
