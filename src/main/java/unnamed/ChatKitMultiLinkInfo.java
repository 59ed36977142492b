/*
 * Holds one multi-link entry as a short type code and its text.
 */
package unnamed;

public class ChatKitMultiLinkInfo {
    public short type;
    public String text;
}
