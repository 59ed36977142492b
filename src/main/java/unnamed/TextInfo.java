package unnamed;

/**
 * The body of a text message (type 1), as PimTextInfo carries it: the text, its font and whether
 * it is bold, and cipherType, the encoding of the text (1 to 4 mean Base64).
 */
public class TextInfo {
    public String text = "";
    public String fontName = "";
    public int fontSize = 0;
    public boolean bold = false;
    public short cipherType = 0;
}
