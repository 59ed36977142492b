package unnamed;

/**
 * Asks ChatMessageController for the number of unread messages of chats and public accounts; the
 * answer comes back on the UI bus as a CountHolder, and only when the count is above zero.
 */
public class UnreadCountQuery {
}
