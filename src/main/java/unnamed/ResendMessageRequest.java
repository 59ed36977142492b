package unnamed;

/**
 * Same fields as CancelMessageRequest and DeleteMessageRequest, but a distinct type.
 */
public class ResendMessageRequest {
    public ChatType chatType;
    public String chatId;
}
