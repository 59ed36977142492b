package unnamed;

/**
 * Tells RecentChatController that a setting changed, so the recent list is rebuilt.
 */
public class ConfigChangedEvent {
}
