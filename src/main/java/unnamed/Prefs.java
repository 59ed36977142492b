package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the IM SDK itself (environment, last login address, corp ids, time delta),
 * shared by every account. LoginSDK initialises it before anything reads it.
 */
public class Prefs {
    private static Prefs instance = null;

    private SharedPreferences preferences = null;

    public static synchronized Prefs getInstance() {
        if (instance == null) {
            instance = new Prefs();
        }
        return instance;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("dx_im_sdk", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs() {
        return getInstance().preferences;
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
}
