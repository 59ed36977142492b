/*
 * Decodes the reply to a time sync request, which holds the client's local time next to the
 * server's time.
 */
package unnamed;

public class TimeSyncResponse extends ProtoPacket {
	public long localTime;
	public long serverTime;
	
	public TimeSyncResponse() {
		localTime = 0;
		serverTime = 0;
	}
	
	@Override
	public void unmarshall(byte[] b) {
		// Reads localTime then serverTime, each int64.
		super.unmarshall(b);
		localTime = popInt64();
		serverTime = popInt64();
	}
}
