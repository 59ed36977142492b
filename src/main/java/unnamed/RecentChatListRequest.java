package unnamed;

/**
 * Asks RecentChatController for the list of recent conversations; answered by a RecentListResult.
 */
public class RecentChatListRequest {
}
