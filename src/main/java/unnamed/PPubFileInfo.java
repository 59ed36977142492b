/*
 * Describes a file attachment by id, url, name, format, size and token. marshall sets the uri and
 * writes the strings with the int size placed between format and token, and unmarshall reads the
 * same order.
 */
package unnamed;

public class PPubFileInfo extends ProtoPacket {
	// id
	public String id;
	// url
	public String url;
	// name
	public String name;
	// format
	public String format;
	// size
	public int size;
	// token
	public String token;

	@Override
	public byte[] marshall() {
		setUri(26869788);
		pushString16(id);
		pushString16(url);
		pushString16(name);
		pushString16(format);
		// size is an int, so it holds at most 2147483647, and anything larger does not fit this
		// field.
		pushInt(size);
		pushString16(token);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		id = popString16();
		url = popString16();
		name = popString16();
		format = popString16();
		size = popInt();
		token = popString16();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PPubFileInfo{");
		sb.append("id='").append(id).append('\'');
		sb.append(", url='").append(url).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append(", format='").append(format).append('\'');
		sb.append(", size=").append(size);
		sb.append(", token='").append(token).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
