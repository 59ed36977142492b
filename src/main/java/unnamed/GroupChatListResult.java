/*
 * Result carrying the recent chat items for the group chat list.
 */
package unnamed;

import java.util.ArrayList;

public class GroupChatListResult {

    public ArrayList<RecentChat> items;
}
