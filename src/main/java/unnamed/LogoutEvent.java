package unnamed;

/**
 * Posted by LoginController when the account logs out.
 */
public class LogoutEvent {
}
