package unnamed;

public class LogoutRequest extends ProtoPacket {
	public long uid;
	
	public LogoutRequest() {
		uid = 0;
	}
	
	@Override
	public byte[] marshall() {
        // The body is one int64, the uid.
        setUri(0x3000A);
        pushInt64(uid);
        return super.marshall();
	}
	
}
