package unnamed;

/**
 * Asks ChatMessageController.resendMessage to send a stored message again; chatId carries the
 * message uuid.
 */
public class ResendMessageRequest {
    public ChatType chatType;
    public String chatId;
}
