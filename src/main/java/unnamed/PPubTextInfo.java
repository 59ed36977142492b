/*
 * Carries a text string with font name, size, bold flag and a cipherType short as a ProtoPacket,
 * encoded field by field in marshall and decoded in the same order in unmarshall.
 */
package unnamed;

public class PPubTextInfo extends ProtoPacket {

    public String text;
    public String fontName;
    public int fontSize;
    public boolean bold;    /*!< 是否加粗 */
    public short cipherType;

    @Override
    public byte[] marshall() {
        setUri(26869781);
        // Order is string, string, int, bool, short; unmarshall must pop exactly this sequence.
        pushString16(text);
        pushString16(fontName);
        pushInt(fontSize);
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
        final StringBuilder sb = new StringBuilder("PPubTextInfo{");
        // text is printed without quotes, unlike fontName.
        sb.append("text=").append(text);
        sb.append(", font_name='").append(fontName).append('\'');
        sb.append(", font_size=").append(fontSize);
        sb.append(", bold=").append(bold);
        sb.append(", cipher_type=").append(cipherType);
        sb.append('}');
        return sb.toString();
    }

}
