package unnamed;

public class KickoffPacket extends ProtoPacket {
	public long uid;
	public short code;
	public short reason;
	
	public KickoffPacket() {
		uid = 0;
		code = 0;
		reason = 0;
	}
	
	@Override
	public void unmarshall(byte[] b) {
		// Reads an int64 uid, then two shorts, code before reason.
		super.unmarshall(b);
		uid = popInt64();
		code = popShort();
		reason = popShort();
	}
}
