package unnamed;

/**
 * Same shape as JoinChatEvent, but a distinct type that is not interchangeable.
 */
public class LeaveChatEvent {
    public ChatSession dxId;
}
