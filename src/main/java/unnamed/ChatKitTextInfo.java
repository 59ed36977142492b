/*
 * Holds text with its font name, font size, bold flag and cipher type. toString prints every field
 * and labels cipherType as cipher_type.
 */
package unnamed;

public class ChatKitTextInfo {
    public CharSequence text;
    public String fontName;
    public int fontSize;
    public boolean bold;
    public short cipherType;

    @Override
    public String toString() {
        return "ChatKitTextInfo{" +
                "text='" + text + '\'' +
                ", fontName='" + fontName + '\'' +
                ", fontSize=" + fontSize +
                ", bold=" + bold +
                ", cipher_type=" + cipherType +
                '}';
    }
}
