package unnamed;

/**
 * When full is true, the roster and public chats are refreshed; when false, both roster lists are
 * fetched.
 */
public class RosterRequestEvent {
    public boolean full;
}
