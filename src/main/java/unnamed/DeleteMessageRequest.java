package unnamed;

/**
 * Asks ChatMessageController.deleteMessage to delete a message; chatId carries the message uuid.
 */
public class DeleteMessageRequest {
    public ChatType chatType;
    public String chatId;
}
