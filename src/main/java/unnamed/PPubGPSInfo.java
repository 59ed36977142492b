/*
 * Carries a location as two ints and a name string. marshall sets the uri and writes latitude,
 * longitude and name in order, and unmarshall reads them back the same way.
 */
package unnamed;

public class PPubGPSInfo extends ProtoPacket {
	// latitude
	public int latitude;
	// longitude
	public int longitude;
	// name
	public String name;
	

	@Override
	public byte[] marshall() {
		setUri(26869789);
		pushInt(latitude);
		pushInt(longitude);
		pushString16(name);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		latitude = popInt();
		longitude = popInt();
		name = popString16();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PPubGPSInfo{");
		// The ints are printed quoted, exactly as stored, with no scaling.
		sb.append("latitude='").append(latitude).append('\'');
		sb.append(", longitude='").append(longitude).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
