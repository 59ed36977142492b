/*
 * Carries a text message with its font name, font size, a bold flag and a cipher type. marshall
 * sets the uri and writes them in that order, and unmarshall reads them back the same way.
 */
package unnamed;

public class PimTextInfo extends ProtoPacket {
	public String text;
	public String fontName;
	public int fontSize;
	public boolean bold;
	public short cipherType;

	@Override
	public byte[] marshall() {
		setUri(26279945);
		pushString16(text);
		pushString16(fontName);
		pushInt(fontSize);
		// The flag goes through pushBool, so popBool must read it at this same position.
		pushBool(bold);
		pushShort(cipherType);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		text = popString16();
		fontName = popString16();
		fontSize = popInt();
		bold = popBool();
		cipherType = popShort();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PIMTextInfo{");
		sb.append("text=").append(text);
		sb.append(", font_name='").append(fontName).append('\'');
		sb.append(", font_size=").append(fontSize);
		sb.append(", bold=").append(bold);
		sb.append(", cipher_type=").append(cipherType);
		sb.append('}');
		return sb.toString();
	}
}
