/*
 * Packet carrying an int value and a byte kind, written after the uri and read back in the same
 * order.
 */
package unnamed;

public class PimExchangeKeyRes extends ProtoPacket {

	public int value;
	public byte kind;

	public PimExchangeKeyRes() {
	}

	@Override
	public byte[] marshall() {
		setUri(196711);
		pushInt(value);
		pushByte(kind);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		value = popInt();
		kind = popByte();
	}
}
