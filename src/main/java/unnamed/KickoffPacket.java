package unnamed;

public class KickoffPacket extends ProtoPacket {
	public long sessionKey;
	public short code;
	public short status;
	
	public KickoffPacket() {
		sessionKey = 0;
		code = 0;
		status = 0;
	}
	
	@Override
	public void unmarshall(byte[] b) {
		// Reads an int64 key, then two shorts, code before status.
		super.unmarshall(b);
		sessionKey = popInt64();
		code = popShort();
		status = popShort();
	}
}
