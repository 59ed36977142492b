package unnamed;

/**
 * Asks the login controller to test the connection and resume it, as when the app comes back to
 * the foreground with a stored login.
 */
public class TestLoginEvent {
}
