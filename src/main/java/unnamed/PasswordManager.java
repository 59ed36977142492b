package unnamed;

/**
 * Makes the dynamic password of the current moment from the seed that the server gave.
 */
public interface PasswordManager {

    void setPassword(String seed);

    String getPassword();

    TimeProvider getTimeProvider();
}
