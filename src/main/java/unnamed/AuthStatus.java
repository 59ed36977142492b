package unnamed;

/**
 * The three outcomes an AuthResponse can carry in status3.
 */
public enum AuthStatus {
    SUCCESS,
    NO_AUTH,
    ERROR
}
