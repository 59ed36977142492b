package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.sankuai.xmpp.DxContext;

/**
 * Preferences of the public-account module for the logged-in account (list versions, query and
 * sync stamps). Opened on first use for the current uid and released at logout.
 */
public class PubPrefs {
    private static PubPrefs instance = null;

    private final SharedPreferences preferences;

    private PubPrefs(Context context, long uid) {
        preferences = context.getApplicationContext().getSharedPreferences("pub_" + uid, Context.MODE_PRIVATE);
    }

    public static synchronized PubPrefs getInstance() {
        if (instance == null) {
            instance = new PubPrefs(DxContext.getInstance().getContext(), DxContext.getInstance().getUid());
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * An editor holding the new value; commit or applyEdits writes it.
     */
    public SharedPreferences.Editor editString(String key, String value) {
        return preferences.edit().putString(key, value);
    }

    public SharedPreferences.Editor editLong(String key, long value) {
        return preferences.edit().putLong(key, value);
    }

    public static boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    public static void applyEdits(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
