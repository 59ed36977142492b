package unnamed;

/**
 * Asks RecentChatController for the group conversations; answered by a GroupChatListResult.
 */
public class GroupChatListRequest {
}
