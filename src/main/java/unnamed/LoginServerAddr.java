/*
 * Decodes a login server address, an int ip followed by a short port, and prints both for logs.
 */
package unnamed;

public class LoginServerAddr extends ProtoPacket {

	public int ip;
	public short port;

	@Override
	public void unmarshall(byte[] payload) {
		super.unmarshall(payload);

		ip = popInt();
		port = popShort();
	}

	@Override
	public String toString() {
		return "PLvsLoginAddr{" + "ip=" + ip + ", port=" + (int) port + '}';
	}
}
