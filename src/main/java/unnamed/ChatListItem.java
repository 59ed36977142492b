/*
 * Holds one chat-list entry: its session, latest message content, flags and state booleans.
 * compareTo sorts entries with a higher flags.pinned first, then the newer content.timestamp
 * first.
 */
package unnamed;

public class ChatListItem implements Comparable {
    public boolean pinned;
    public boolean locked;
    public boolean hidden;
    public boolean muted;
    public AtMeList items;
    public ChatSession session = new ChatSession();
    public MessageContent content = new MessageContent();
    public ChatListFlags flags = new ChatListFlags();

    public boolean hasContent() {
        // Non-short-circuit | reads every operand; muted is not part of the test.
        return pinned | locked | hidden | (items != null && items.size() > 0);
    }

    @Override
    public int compareTo(Object arg0) {
        int result = 0;
        ChatListItem item = (ChatListItem) arg0;

        // Returning 1 when the other item's value is larger puts that item first, so sorting is
        // descending; e.g. pinned 1 against 0 gives -1 for the pinned entry.
        if (item.flags.pinned > flags.pinned) {
            result = 1;
        } else if (item.flags.pinned < flags.pinned) {
            result = -1;
        } else {
            if (item.content.timestamp > content.timestamp) {
                result = 1;
            } else if (item.content.timestamp < content.timestamp) {
                result = -1;
            }
        }
        return result;
    }
}
