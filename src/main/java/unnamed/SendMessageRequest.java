package unnamed;

/**
 * Wraps a message that MessageController hands to the SDK session controller.
 */
public class SendMessageRequest {
    public DataMessage message;
}
