package unnamed;

/**
 * Asks MobileSettingsManager to query the settings from the server.
 */
public class QuerySettingsEvent {
}
