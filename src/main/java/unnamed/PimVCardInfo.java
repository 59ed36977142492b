/*
 * Carries a contact card of a uid, name, account and two short type codes. These are written after
 * the uri in that order and read back the same way.
 */
package unnamed;

public class PimVCardInfo extends ProtoPacket {

	public long uid;

	public String name;

	public String account;

	/**
	 * type and subtype are shorts, so they hold -32768 to 32767.
	 */
	public short type;

	public short subtype;

	@Override
	public byte[] marshall() {
		setUri(26279954);
		pushInt64(uid);
		pushString16(name);
		pushString16(account);
		pushShort(type);
		pushShort(subtype);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		uid = popInt64();
		name = popString16();
		account = popString16();
		type = popShort();
		subtype = popShort();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PIMVCardInfo{");
		sb.append("uid=").append(uid);
		sb.append(", name='").append(name).append('\'');
		sb.append(", account='").append(account).append('\'');
		// The shorts print quoted, so an unset field shows as type='0'.
		sb.append(", type='").append(type).append('\'');
		sb.append(", subtype='").append(subtype).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
