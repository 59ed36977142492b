/*
 * Purpose of a password set. AccountController sends REGISTER as type 2, and LOGIN or PWDFORGET as
 * 5.
 */
package unnamed;

public enum PasswordSetType {
    LOGIN,
    REGISTER,
    PWDFORGET
}
