package unnamed;

/**
 * Id, file path, ChatType and MessageState together; every field starts null.
 */
public class PlayVoiceRequest {
    public String id;
    public String filePath;
    public ChatType chatType;
    public MessageState state;
}
