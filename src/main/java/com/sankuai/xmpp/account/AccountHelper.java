/*
 * Wraps Android's AccountManager to keep one login record under an account type equal to the app's
 * package name. The constructor caches the first existing account of that type. Every getter and
 * setter works on that cached account and returns null or 0, or does nothing, when there is none.
 * saveAccount replaces the record with a new one named by the phone number, holding the user id as
 * user data and the token as an auth token. After that, saveContactInfo and setUserName add fields
 * to it. clearAccount removes the record and clears the cache.
 */
package com.sankuai.xmpp.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

public class AccountHelper {

    /**
     * These keys name AccountManager user-data entries, except tokenKey, which is used as the
     * auth-token type.
     */
    private static String userIdKey = "uid";
    private final String tokenKey = "xsid";
    private final String phoneKey = "phone";
    private final String phoneCodeKey = "phone_code";
    private final String companyIdKey = "company_id";
    private final String ssoKey = "sso";
    private final String nameKey = "name";
    private final AccountManager accountManager;
    private Account account;
    private final String accountType;

    public AccountHelper(Context context) {
        accountType = context.getPackageName();
        accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(accountType);
        // With several matching accounts only the first is used. With none, the helper starts
        // without an account.
        account = (accounts == null || accounts.length <= 0) ? null : accounts[0];
    }

    public boolean hasAccount() {
        return account != null;
    }

    public long getUserId() {
        if (account != null) {
            String userId = accountManager.getUserData(account, userIdKey);
            if (userId != null) {
                // Long.parseLong throws NumberFormatException if the stored text is not a number.
                // A missing value or a missing account yields 0.
                return Long.parseLong(userId);
            }
        }
        return 0L;
    }

    public String getToken() {
        // peekAuthToken only reads a stored token without contacting the authenticator, and gives
        // null when none is stored.
        return account == null ? null : accountManager.peekAuthToken(account, tokenKey);
    }

    public String getUserName() {
        return account == null ? null : accountManager.getUserData(account, nameKey);
    }

    public int getCompanyId() {
        if (account == null)
            return 0;
        String companyId = accountManager.getUserData(account, companyIdKey);
        // Returns 0 without an account but 1 when the value is missing or not all digits. For
        // example, "12" gives 12 and "1a" gives 1. A digit string beyond int range makes parseInt
        // throw.
        return companyId != null && TextUtils.isDigitsOnly(companyId) ? Integer.parseInt(companyId) : 1;
    }

    public void saveAccount(String phone, long uid, String token) {
        if (account != null) {
            // removeAccount with a null callback and handler returns at once and removes in the
            // background.
            accountManager.removeAccount(account, null, null);
        }
        Account newAccount = new Account(phone, accountType);
        accountManager.addAccountExplicitly(newAccount, null, null);
        accountManager.setUserData(newAccount, userIdKey, String.valueOf(uid));
        accountManager.setAuthToken(newAccount, tokenKey, token);
        // The cache points to the new account only after its user id and token are written.
        this.account = newAccount;
    }

    /**
     * Does nothing unless an account was found at construction or saved since. companyId is stored
     * as text that getCompanyId parses back.
     */
    public void saveContactInfo(int companyId, String phoneCode, String phone, String sso) {
        if (account != null) {
            accountManager.setUserData(account, phoneCodeKey, phoneCode);
            accountManager.setUserData(account, phoneKey, phone);
            accountManager.setUserData(account, companyIdKey, String.valueOf(companyId));
            accountManager.setUserData(account, ssoKey, sso);
        }
    }

    public void setUserName(String name) {
        if (account != null) {
            accountManager.setUserData(account, nameKey, name);
        }
    }

    public String getPhoneCode() {
        return account == null ? null : accountManager.getUserData(account, phoneCodeKey);
    }

    public String getPhone() {
        return account == null ? null : accountManager.getUserData(account, phoneKey);
    }

    public String getSso() {
        return account == null ? null : accountManager.getUserData(account, ssoKey);
    }

    public void setToken(String token) {
        if (account != null) {
            accountManager.setAuthToken(account, tokenKey, token);
        }
    }

    /**
     * Reports whether there was a cached account to remove. The asynchronous removal's own outcome
     * is not checked.
     */
    public boolean clearAccount() {
        if (account != null) {
            accountManager.removeAccount(account, null, null);
            account = null;
            return true;
        }
        return false;
    }
}
