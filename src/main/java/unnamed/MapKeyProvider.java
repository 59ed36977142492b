package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Gives the AMap key that the static map requests carry. The key is the application's
 * "com.amap.api.v2.apikey" meta-data, the same entry the AMap SDK reads; an empty string when the
 * manifest has none.
 */
public final class MapKeyProvider {

    private static final String META_KEY = "com.amap.api.v2.apikey";

    private MapKeyProvider() {
    }

    public static String getKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String key = metaData == null ? null : metaData.getString(META_KEY);
            return key == null ? "" : key;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
