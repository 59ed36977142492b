package unnamed;

public class LogoutRequest extends ProtoPacket {
	public long seq;
	
	public LogoutRequest() {
		seq = 0;
	}
	
	@Override
	public byte[] marshall() {
        // The body is one int64 sequence number.
        setUri(0x3000A);
        pushInt64(seq);
        return super.marshall();
	}
	
}
