/*
 * Packs a short flag and two byte arrays after setting the uri, and unmarshall reads them back in
 * that order.
 */
package unnamed;

public class PimExchangeKey extends ProtoPacket {

	public short flag;
	public byte[] data1;
	public byte[] data2;

	@Override
	public byte[] marshall() {
		setUri(196710);
		pushShort(flag);
		pushBytes(data1);
		pushBytes(data2);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		flag = popShort();
		data1 = popBytes();
		data2 = popBytes();
	}
}
