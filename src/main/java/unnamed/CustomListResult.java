/*
 * Result carrying the recent chat items that make up a custom list.
 */
package unnamed;

import java.util.List;

public class CustomListResult {

    public List<RecentChat> items;
}
