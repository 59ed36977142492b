package unnamed;

/**
 * Wraps one ChatMessage in a field named message.
 */
public class AtMeMessageEvent {
    public ChatMessage message;
}
