/*
 * Holds a voice entry's name and value strings plus short type and flags codes.
 */
package unnamed;

public class ChatKitVoiceInfo {
    public String name;
    public short type;
    public short flags;
    public String value;
}
