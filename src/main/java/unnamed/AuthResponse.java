package unnamed;

/**
 * Adds authStatus and timestamp to BaseResult; they stay null and 0 until assigned.
 */
public class AuthResponse extends BaseResult {
    public AuthStatus authStatus;
    public long timestamp;
}
