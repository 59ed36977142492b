package unnamed;

/**
 * Posted when the web page's screen is destroyed.
 */
public class DestroyEvent {
}
