package unnamed;

public class UserIdReplyPacket extends ProtoPacket {
	public long beginTime;
	public long endTime;
	
	public UserIdReplyPacket() {
		beginTime = 0;
		endTime = 0;
	}
	
	@Override
	public byte[] marshall() {
		// Wire order is begin then end, both int64; unmarshall reads them in the same order.
		setUri(0x3000E);
		pushInt64(beginTime);
		pushInt64(endTime);
		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] b) {
		super.unmarshall(b);
		beginTime = popInt64();
		endTime = popInt64();
	}
	
}
