package unnamed;

/**
 * Id, name, ChatType and MessageState together; every field starts null.
 */
public class PlayVoiceRequest {
    public String id;
    public String name;
    public ChatType chatType;
    public MessageState reminder;
}
