/*
 * Decodes an int result code and a short count, then reads that many address entries in turn from
 * this packet's buffer and appends them to addrs.
 */
package unnamed;

import java.util.ArrayList;

public class LoginAddrList extends ProtoPacket {
	public int resultCode;
	public ArrayList<LoginAddrEntry> addrs = new ArrayList<LoginAddrEntry>();
	
	@Override
	public void unmarshall(byte[] b) {
		super.unmarshall(b);
		resultCode = popInt();
		short count = popShort();
		for (int i = 0; i < count; ++i) {
			LoginAddrEntry e = new LoginAddrEntry();
			e.unmarshall(getBuffer());
			addrs.add(e);
		}
	}
}
