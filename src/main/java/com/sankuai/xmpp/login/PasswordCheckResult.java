package com.sankuai.xmpp.login;

/**
 * Result of validatePassword. The too-short check takes precedence over mismatch.
 */
public enum PasswordCheckResult {
    PWD_VALID,
    PWD_TOO_SMALL,          // Password Too Small
    PWD_INPUT_UNEQUAL       // password input non-equal
}
