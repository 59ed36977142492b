package unnamed;

import java.util.List;

/**
 * Holds a ChatSession with a name, an archived flag and ChatMessage messages.
 */
public class SearchedMessagesResult {
    public ChatSession dxId;
    public boolean archived;
    public String name;
    public List<ChatMessage> messages;
}
