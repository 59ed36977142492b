package unnamed;

/**
 * Posted by RecentChatController when pulling offline messages starts or stops.
 */
public class PullingStateEvent {
}
