/*
 * Encodes a stat event as an int app id, an int64 event time, a short event type and an int value,
 * in that order.
 */
package unnamed;

public class StatReport extends ProtoPacket {
	public int appId;
	public long eventTime;
	public short eventType;
	public int value;
	
	public StatReport() {
		appId = 0;
		eventTime = 0;
		eventType = 0;
		value = 0;
	}
	
	@Override
	public byte[] marshall() {
		setUri(0x20001);
		pushInt(appId);
		pushInt64(eventTime);
		pushShort(eventType);
		pushInt(value);
		return super.marshall();
	}
}
