package unnamed;

/**
 * Asks AppConfigController to fetch the app configuration.
 */
public class AppConfigFetchEvent {
}
