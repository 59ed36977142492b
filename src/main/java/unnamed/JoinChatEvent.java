/*
 * Carries a ChatSession in dxId; LeaveChatEvent has the same shape.
 */
package unnamed;

public class JoinChatEvent {
    public ChatSession dxId;
}
