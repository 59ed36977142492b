package com.sankuai.xmpp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sankuai.xmpp.DxContext;

import java.util.Map;

/**
 * Preferences of the logged-in account: one file per user id and company, switched with
 * {@link #switchAccount}. {@link #getPreferences} gives the same preferences to the code that
 * reads and writes them directly.
 */
public class PreferenceHelper {
    private static PreferenceHelper instance;

    private final Context context;
    private SharedPreferences preferences;
    private String fileName;

    private PreferenceHelper(Context context, long uid, int accountType) {
        this.context = context;
        switchAccount(uid, accountType);
    }

    /**
     * The helper of the account that DxContext holds when first called.
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            DxContext dxContext = DxContext.getInstance();
            instance = new PreferenceHelper(context.getApplicationContext(), dxContext.getUid(),
                    dxContext.getAccountType());
        }
        return instance;
    }

    public static SharedPreferences getPreferences(Context context) {
        return getInstance(context).preferences;
    }

    public static void apply(SharedPreferences.Editor editor) {
        PrefsUtils.apply(editor);
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        PrefsUtils.applyEditor(editor);
    }

    public static boolean save(SharedPreferences.Editor editor) {
        return PrefsUtils.save(editor);
    }

    public static boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    /**
     * Reads and writes go to the file of this account from now on.
     */
    public synchronized void switchAccount(long uid, int accountType) {
        String name = "dx_prefs_" + uid + "_" + accountType;
        if (!name.equals(fileName)) {
            fileName = name;
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
