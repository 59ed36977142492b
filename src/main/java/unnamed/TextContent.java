/*
 * Holds a text message body with its font name, size, bold flag and cipher type; toString labels
 * it IMTextInfo.
 */
package unnamed;

public class TextContent {
    public String text;
    public String fontName;
    public int fontSize;
    public boolean bold;
    public short cipherType;


    @Override
    public String toString() {
        return "IMTextInfo{" +
                "text='" + text + '\'' +
                ", fontName='" + fontName + '\'' +
                ", fontSize=" + fontSize +
                ", bold=" + bold +
                ", cipher_type" + cipherType +
                '}';
    }
}
