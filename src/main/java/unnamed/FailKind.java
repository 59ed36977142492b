/*
 * Failure reasons a StateMessage carries; no_care is the default and yields no fail message.
 */
package unnamed;

public enum FailKind {
    bind_conflicted, invalid_authzid, not_authorized, account_disabled, credentials_expired, no_care;
}
