/*
 * Event carrying the recent chat items after a change to the list.
 */
package unnamed;

import java.util.List;

public class RecentChangeEvent {

    public List<RecentChat> items;
}
