/*
 * Decodes one login address, an int ip then a short port, either from a byte array or from a
 * buffer shared with LoginAddrList.
 */
package unnamed;

import java.nio.ByteBuffer;

public class LoginAddrEntry extends ProtoPacket {
	public int ip;
	public short port;
	
	@Override
	public void unmarshall(byte[] b) {
		super.unmarshall(ByteBuffer.wrap(b));
		ip = popInt();
		port = popShort();
	}
	
	@Override
	public void unmarshall(ByteBuffer buffer) {
		super.unmarshall(buffer);
		ip = popInt();
		port = popShort();
	}
}
