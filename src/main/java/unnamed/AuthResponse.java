package unnamed;

/**
 * Adds status3 and timestamp to BaseResult; they stay null and 0 until assigned.
 */
public class AuthResponse extends BaseResult {
    public AuthStatus status3;
    public long timestamp;
}
