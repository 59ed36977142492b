package unnamed;

import java.util.List;

/**
 * Carries the group list that RosterController sorts and posts when a room refresh is requested.
 */
public class RoomListEvent {
    public List<SortableItem> rooms;
}
