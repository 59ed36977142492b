/*
 * Holds the signed-in user's state for the process: uid, token, authentication flag, per-user
 * login details and UI context such as the foreground chat. init must run first; it loads the user
 * from AccountHelper when a stored account exists, otherwise from private shared preferences, then
 * registers the instance for getInstance and switches the database to that uid. login and logout
 * change the in-memory identity, while setAuthenticated writes it back to the stored account.
 * updateCid watches for company changes and either restarts into the main activity or leaves a
 * flag for consumeSwitchFlag.
 */
package com.sankuai.xmpp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sankuai.xmpp.account.AccountHelper;
import com.sankuai.xmpp.db.DatabaseManager;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.MiscUtils;
import com.sankuai.xmpp.utils.PreferenceHelper;

import java.util.HashMap;

import unnamed.ChatSession;
import unnamed.SsoInfo;
import unnamed.StateMessage;
import com.google.inject.Singleton;

/**
 * The static instance is assigned only in init, so getInstance throws until init has run.
 */
@Singleton
public class DxContext {
    // 用户sp数据存储文件名
    public static String prefsName = "";
    private String token;
    private long uid;
    private String nickname;
    private ChatSession foregroundChat;
    private boolean authenticated;
    private boolean debugMode;
    private Context context;
    private static DxContext instance;
    /**
     * Stays -1 until setLastSessionId is called.
     */
    private long lastSessionId = -1;
    private String extraInfo;
    private SharedPreferences preferences;
    private AccountHelper account;
    private String pushToken;
    private String secondaryId;
    private String loginName;
    /**
     * Login details keyed by uid. bindLoginInfo fills it, updateLoginInfo and updateCid edit the
     * entry for the current uid, and logout empties it.
     */
    private HashMap<Long, SsoInfo> loginInfoMap = new HashMap<Long, SsoInfo>(1);
    /**
     * Set when a company change is detected while the app is in the background; consumeSwitchFlag
     * reads and clears it.
     */
    private boolean pendingSwitch = false;
    /**
     * One-shot suppression: the next cid change found by updateCid starts nothing and resets this
     * flag.
     */
    private boolean skipSwitch = false;
    /**
     * Replaced with a fresh instance on logout so settings never carry over to the next user.
     */
    private StateMessage settings = new StateMessage();

    public void init(Context context) {
        this.context = context;
        instance = this;
        account = new AccountHelper(context);
        // A stored account wins, and its company id, phone details and cookie are bound into
        // loginInfoMap so later updates can find them.
        if (account.hasAccount()) {
            uid = account.getUserId();
            token = account.getToken();
            secondaryId = account.getUserName();
            authenticated = true;
            bindLoginInfo(uid, account.getCompanyId(), account.getPhoneCode(), account.getPhone(), account.getSso());
            DatabaseManager.getInstance(context).switchAccount(uid, account.getCompanyId());
        } else {
            // Without a stored account the values come from preferences; missing keys give uid 0,
            // a null token and false, which the other methods treat as logged out.
            preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            uid = preferences.getLong("uid", 0);
            token = preferences.getString("token", null);
            authenticated = preferences.getBoolean("isAuthenticateSuccess", false);
            DatabaseManager.getInstance(context).switchAccount(uid, account.getCompanyId());
        }
        DxLog.logForObject(this, "init");
        DxLog.logForObject(this, "dxAccount uid__" + uid);
        // Only a mask or null is logged, never the token itself.
        DxLog.logForObject(this, "dxAccount " + (token != null ? "******" : null));
        DxLog.logForObject(this, getAccountType() + "");

    }

    public static DxContext getInstance() {
        if (instance == null) {
            throw new RuntimeException("DxContext do not init");
        }
        return instance;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccountSecret() {
        return account.getPhoneCode();
    }

    public String getAccountAlias() {
        return account.getPhone();
    }

    public String getAccountCookie() {
        return account.getSso();
    }

    public void bindLoginInfo(long uid, int cid, String phoneCode, String phone, String sso) {
        // uid 0 stores nothing, and a second bind for the same uid replaces the earlier entry.
        if (uid != 0) {
            SsoInfo ssoInfo = new SsoInfo();
            ssoInfo.cid = cid;
            ssoInfo.phone = phone;
            ssoInfo.phoneCode = phoneCode;
            ssoInfo.sso = sso;
            loginInfoMap.put(uid, ssoInfo);
            DxLog.logForObject(this, "bindLoginInfoForUser,uid=" + uid + ",info=" + ssoInfo.toString());
        }
    }

    public void updateLoginInfo(String phoneCode, String phone) {
        // Both checks throw IllegalStateException before anything changes: the first when no uid
        // is logged in, the second when no account is stored.
        checkLoggedIn();
        checkAccountPresent();
        SsoInfo ssoInfo = loginInfoMap.get(uid);

        // If no entry is bound for the uid, the call does nothing even though both checks passed.
        if (ssoInfo != null) {
            ssoInfo.phone = phone;
            ssoInfo.phoneCode = phoneCode;
            account.saveContactInfo(ssoInfo.cid, phoneCode, phone, ssoInfo.sso);
        }
    }

    public boolean consumeSwitchFlag() {
        // Read-and-clear, so only the first caller after a deferred switch sees true.
        boolean ret = pendingSwitch;
        pendingSwitch = false;
        return ret;
    }

    public void setSkipSwitch(boolean b) {
        skipSwitch = b;
    }

    public void updateCid(int cid) {
        SsoInfo ssoInfo = loginInfoMap.get(uid);

        if (ssoInfo != null) {
            // Example: entry cid 1 and new cid 2 with skipSwitch false start the main activity
            // when in the foreground, otherwise set pendingSwitch. With skipSwitch true nothing
            // starts and the flag resets. Equal cids change nothing except the save below.
            if (ssoInfo.cid != cid) {
                if (!skipSwitch) {
                    if (MiscUtils.isAppOnForeground(getContext())) {
                        Intent intent = new Intent(getContext(), MiscUtils.classForName("com.sankuai.xmpp.MainActivity"));
                        // NEW_TASK is needed because the activity is started from the stored
                        // Context rather than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } else {
                        pendingSwitch = true;
                    }
                } else {
                    skipSwitch = false;
                }
            }
            // Whenever an entry exists, the new cid is stored and persisted, whether or not a
            // switch was triggered.
            ssoInfo.cid = cid;
            account.saveContactInfo(ssoInfo.cid, ssoInfo.phoneCode, ssoInfo.phone, ssoInfo.sso);
        } else {
            DxLog.logForObject(this, "updateCidForCurrentUser,this log should not be print");
        }
    }

    private void checkLoggedIn() {
        if (uid == 0) {
            throw new IllegalStateException("current user is zero");
        }
    }

    private void checkAccountPresent() {
        if (!account.hasAccount())
            throw new IllegalStateException("current account is null");
    }

    public int getAccountType() {
        return account.getCompanyId();
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getToken() {
        return token;
    }

    public long getUid() {
        return uid;
    }

    /**
     * Leaves authenticated and the stored account alone; calling setAuthenticated(true) afterwards
     * persists the new identity. Database and preferences both switch to the new uid under the
     * current company id.
     */
    public synchronized void login(long uid, String token) {
        this.uid = uid;
        this.token = token;
        DxLog.logForObject(this, "loginUid==" + uid + "  token==" + (token != null ? "******" : null));
        DatabaseManager.getInstance(context).switchAccount(uid, getAccountType());
        PreferenceHelper.getInstance(context).switchAccount(uid, getAccountType());
    }

    /**
     * Clears the stored account as well as the in-memory state, but does not switch the database
     * or preferences.
     */
    public synchronized void logout() {
        this.uid = 0;
        token = null;
        authenticated = false;
        secondaryId = null;
        loginName = null;
        account.clearAccount();
        loginInfoMap.clear();
        DxLog.logForObject(this, "remove account");
        this.settings = new StateMessage();
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isAuthenticated() {
        // uid 0 always reads as unauthenticated, and the flag is reset so it stays false
        // afterwards.
        if (uid == 0) {
            authenticated = false;
        }
        return authenticated;
    }

    /**
     * Unlike isAuthenticated, this ignores the flag and only checks that both a uid and a token
     * are present.
     */
    public boolean hasCredentials() {
        return uid != 0 && token != null;
    }

    public synchronized void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
        if (authenticated) {
            // the stored account is named by its phone (by the uid when the login gave none)
            SsoInfo known = loginInfoMap.get(uid);
            String name = known != null && !TextUtils.isEmpty(known.phone) ? known.phone : String.valueOf(uid);
            // Three cases. With no stored account, one is created. A stored account for another
            // uid is cleared and replaced. For the same uid with a different token, only the token
            // is updated.
            if (!account.hasAccount()) {
                account.saveAccount(name, uid, token);
                SsoInfo ssoInfo = loginInfoMap.get(uid);
                if (ssoInfo != null) {
                    account.saveContactInfo(ssoInfo.cid, ssoInfo.phoneCode, ssoInfo.phone, ssoInfo.sso);
                }
                DxLog.logForObject(this, "add new dxAccount");
            } else if (account.getUserId() != uid) {
                account.clearAccount();
                account.saveAccount(name, uid, token);
                SsoInfo ssoInfo = loginInfoMap.get(uid);
                if (ssoInfo != null) {
                    account.saveContactInfo(ssoInfo.cid, ssoInfo.phoneCode, ssoInfo.phone, ssoInfo.sso);
                }
                DxLog.logForObject(this, "replace dxAccount");
            } else if (!TextUtils.equals(account.getToken(), token)) {
                account.setToken(token);
                DxLog.logForObject(this, "change dxAccount token");
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public long getLastSessionId() {
        return lastSessionId;
    }

    public void setLastSessionId(long lastSessionId) {
        this.lastSessionId = lastSessionId;
    }

    public ChatSession getForegroundChat() {
        return foregroundChat;
    }

    public DxContext setForegroundChat(ChatSession foregroundChat) {
        this.foregroundChat = foregroundChat;
        return this;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public void setSecondaryId(String secondaryId) {
        // Writes through to the stored account only when the value actually changes.
        if (!TextUtils.equals(this.secondaryId, secondaryId)) {
            this.secondaryId = secondaryId;
            account.setUserName(secondaryId);
        }
    }

    public String getLoginName() {
        // Keeps only the text before the first @, so "name@host" gives "name"; an empty or null
        // name yields null.
        return TextUtils.isEmpty(loginName) ? null : loginName.split("@")[0];
    }

    public void setUserName(String loginName) {
        this.loginName = loginName;
    }

    public StateMessage getSettings() {
        return settings;
    }

    public void setSettings(StateMessage newSettings) {
        synchronized (this) {
            this.settings = newSettings;
        }
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
