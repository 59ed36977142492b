package unnamed;

import java.util.List;

/**
 * Adds a ChatMessage list and a hasMore flag to the BaseResult2 status.
 */
public class ListResult extends BaseResult2 {
    public List<ChatMessage> members;
    public boolean hasMore;
}
