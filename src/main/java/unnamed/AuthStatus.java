package unnamed;

/**
 * The three outcomes an AuthResponse can carry in authStatus.
 */
public enum AuthStatus {
    SUCCESS,
    NO_AUTH,
    ERROR
}
