package unnamed;

/**
 * Asks RosterController to reload the list of rooms.
 */
public class RefreshRoomEvent {
}
