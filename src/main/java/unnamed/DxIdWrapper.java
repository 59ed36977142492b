package unnamed;

/**
 * Same shape as JoinChatEvent, but a distinct type that is not interchangeable.
 */
public class DxIdWrapper {
    public ChatSession dxId;
}
