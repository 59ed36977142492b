package unnamed;

import java.util.List;

/**
 * Holds a ChatMessage list tied to one chat type and the search query.
 */
public class SearchedMessageList {
    public List<ChatMessage> messages;
    public ChatType chatType;
    public String query;
}
