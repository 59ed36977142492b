package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the IM module for the open account (list versions, sync stamps): ImManager opens
 * the account's file with save(context, uid, port) when its storage opens, and ImClient releases
 * them when it closes. The put methods give an editor holding the new value; commit, save or apply
 * writes it.
 */
public class PreferenceHelper {
    private static PreferenceHelper instance = null;

    private SharedPreferences preferences = null;

    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /**
     * Opens the file of this account on this port: every later read and write goes to it.
     */
    public void save(Context context, long uid, short port) {
        preferences = context.getApplicationContext().getSharedPreferences("im_" + uid + "_" + port, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public SharedPreferences.Editor putString(String key, String value) {
        return preferences.edit().putString(key, value);
    }

    public SharedPreferences.Editor putLong(String key, long value) {
        return preferences.edit().putLong(key, value);
    }

    public SharedPreferences.Editor putInt(String key, int value) {
        return preferences.edit().putInt(key, value);
    }

    public static boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    public static boolean save(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
