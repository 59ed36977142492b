/*
 * Encodes a push message as a short type, an int64 id and a byte payload, in that order.
 */
package unnamed;

public class PushMessage extends ProtoPacket {
	
	public short msgType;
	public long msgId;
	public byte[] payload;
	
	public PushMessage() {
		msgType = 0;
		msgId = 0;
		payload = null;
	}
	
	@Override
	public byte[] marshall() {
		setUri(0x75300004);
		
		pushShort(msgType);
		pushInt64(msgId);
		pushBytes(payload);
		
		return super.marshall();
	}
}
