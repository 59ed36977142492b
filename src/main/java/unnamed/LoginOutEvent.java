/*
 * Logout command; true also clears the account before reconnecting.
 */
package unnamed;

public class LoginOutEvent {

    public boolean clearAccount;
}
