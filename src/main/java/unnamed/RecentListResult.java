/*
 * Result carrying the list of recent chat items.
 */
package unnamed;

import java.util.List;

public class RecentListResult {

    public List<RecentChat> items;
}
