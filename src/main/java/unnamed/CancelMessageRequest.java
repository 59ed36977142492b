package unnamed;

/**
 * Asks ChatMessageController.cancelMessage to recall a message; chatId carries the message uuid.
 */
public class CancelMessageRequest {
    public ChatType chatType;
    public String chatId;
}
