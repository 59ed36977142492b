package unnamed;

/**
 * Wraps one ChatMessage in a field named member.
 */
public class AtMeMessageEvent {
    public ChatMessage member;
}
