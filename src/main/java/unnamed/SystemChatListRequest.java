package unnamed;

/**
 * Asks RecentChatController for the system chats; answered by a SystemChatListResult.
 */
public class SystemChatListRequest {
}
