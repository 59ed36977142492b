package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the user-info module for the logged-in account (e.g. the stored config-list
 * version); UInfoManager opens them at login and clears the instance at logout.
 */
public class UPreferences {
    private static UPreferences instance = null;

    private SharedPreferences preferences = null;

    public static synchronized UPreferences getInstance() {
        if (instance == null) {
            instance = new UPreferences();
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    /**
     * One file per account and platform.
     */
    public void init(Context context, long uid, short platform) {
        preferences = context.getApplicationContext().getSharedPreferences("uinfo_" + uid + "_" + platform, Context.MODE_PRIVATE);
    }

    /**
     * defValue until init has run.
     */
    public String getString(String key, String defValue) {
        return preferences == null ? defValue : preferences.getString(key, defValue);
    }

    /**
     * An editor holding the new value; commitEditor writes it. Null until init has run.
     */
    public SharedPreferences.Editor putString(String key, String value) {
        return preferences == null ? null : preferences.edit().putString(key, value);
    }

    public static boolean commitEditor(SharedPreferences.Editor editor) {
        return editor != null && editor.commit();
    }
}
