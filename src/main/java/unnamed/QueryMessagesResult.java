/*
 * Pairs a ChatSession with a list of ChatMessage objects.
 */
package unnamed;

import java.util.List;

public class QueryMessagesResult {
    public ChatSession dxId;
    public List<ChatMessage> messages;
}
