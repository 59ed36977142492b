/*
 * Result carrying the recent chat items for the system chat list.
 */
package unnamed;

import java.util.ArrayList;

public class SystemChatListResult {

    public ArrayList<RecentChat> items;
}
