package unnamed;

/**
 * Same fields as ChatTargetRef, but the two types are not interchangeable.
 */
public class DeleteMessageRequest {
    public ChatType chatType;
    public String chatId;
}
