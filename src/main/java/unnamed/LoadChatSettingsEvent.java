package unnamed;

/**
 * Asks MobileSettingsManager to load the chat settings.
 */
public class LoadChatSettingsEvent {
}
