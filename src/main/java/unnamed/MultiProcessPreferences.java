package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A preferences file that every process of the app reads afresh (the push service runs beside
 * the app): puts gather in an editor until commit writes them.
 */
public class MultiProcessPreferences {
    private final Context context;
    private final String name;
    private final int mode;
    private SharedPreferences.Editor editor;

    public MultiProcessPreferences(Context context, String name, int mode) {
        this.context = context.getApplicationContext();
        this.name = name;
        this.mode = mode;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(name, mode);
    }

    private synchronized SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = prefs().edit();
        }
        return editor;
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putInt(String key, int value) {
        edit().putInt(key, value);
    }

    public void putLong(String key, long value) {
        edit().putLong(key, value);
    }

    public void putString(String key, String value) {
        edit().putString(key, value);
    }

    public void remove(String key) {
        edit().remove(key);
    }

    public synchronized boolean commit() {
        boolean ok = editor == null || editor.commit();
        editor = null;
        return ok;
    }
}
