package unnamed;

/**
 * Posted when the web page's screen pauses.
 */
public class PauseEvent {
}
