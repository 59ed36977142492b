/*
 * Login command; remember selects saveUid over setCurrentUid in bindAccount.
 */
package unnamed;

public class LoginEvent {
    public String account;
    public boolean remember;
    public long uid;
}
