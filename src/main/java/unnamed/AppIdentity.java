package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this installation of the app: made once, then kept in the app's preferences.
 */
public class AppIdentity {
    private static AppIdentity instance;

    private final String uuid;

    private AppIdentity(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_identity", Context.MODE_PRIVATE);
        String stored = prefs.getString("uuid", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uuid", stored).commit();
        }
        uuid = stored;
    }

    public static synchronized AppIdentity getInstance(Context context) {
        if (instance == null) {
            instance = new AppIdentity(context.getApplicationContext());
        }
        return instance;
    }

    public String getUuid() {
        return uuid;
    }
}
