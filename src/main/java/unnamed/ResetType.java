/*
 * Purpose of a verify-code check. REGISTER is sent to RegisterTask as type 2, and PWDFORGET as 5.
 */
package unnamed;

public enum  ResetType {
    REGISTER,
    PWDFORGET
}
