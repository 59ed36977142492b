/*
 * Two Integer lists, addedIds and removedIds, which are each null until assigned.
 */
package unnamed;

import java.util.List;

public class IdLists {
    public List<Integer> addedIds;
    public List<Integer> removedIds;
}
