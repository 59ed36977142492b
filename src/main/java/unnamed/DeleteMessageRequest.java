package unnamed;

/**
 * Same fields as CancelMessageRequest, but the two types are not interchangeable.
 */
public class DeleteMessageRequest {
    public ChatType chatType;
    public String chatId;
}
