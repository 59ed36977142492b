package unnamed;

import java.util.List;

/**
 * Adds a ChatMessage list and a hasMore flag to the ChatMessageResult status.
 */
public class ListResult extends ChatMessageResult {
    public List<ChatMessage> messages;
    public boolean hasMore;
}
