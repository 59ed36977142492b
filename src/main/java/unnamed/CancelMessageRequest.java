package unnamed;

/**
 * Pairs a chat type with a string chat id; both are null until set.
 */
public class CancelMessageRequest {
    public ChatType chatType;
    public String chatId;
}
