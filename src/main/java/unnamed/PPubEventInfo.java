/*
 * Carries an event as a type string and a text string. marshall sets the uri and writes type
 * before text, and unmarshall reads them in that order.
 */
package unnamed;

public class PPubEventInfo extends ProtoPacket {
	// type
	public String type;
	// text
	public String text;

	@Override
	public byte[] marshall() {
		setUri(26869792);
		pushString16(type);
		pushString16(text);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		type = popString16();
		text = popString16();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PPubEventInfo{");
		sb.append("type='").append(type).append('\'');
		sb.append(", text='").append(text).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
