package unnamed;

import java.util.List;

/**
 * Holds a ChatMessage list tied to one chat by type and string id.
 */
public class SearchedMessageList {
    public List<ChatMessage> messages;
    public ChatType chatType;
    public String chatId;
}
