/*
 * Adds the app's name and version to an upload's parameter map under the keys appnm and app,
 * reading both from the package manager for the context's own package.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Map;

public class AppInfoProvider implements InfoProvider {

    public final Context context;

    public AppInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public void fillInfo(Map<String, Object> params) {
        params.put("appnm", getAppName());
        params.put("app", getAppVersion());
    }

    protected String getAppName() {
        String name = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Reads the APP_NAME entry of the manifest meta-data; a missing key gives null, and
            // any thrown failure, such as absent meta-data, leaves the empty string.
            name = info.metaData.getString("APP_NAME");
        } catch (Exception e) {
        }
        return name;
    }

    public String getAppVersion() {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            // Any failure to look up the package leaves the empty string.
            version = pi.versionName;
        } catch (Exception e) {
        }
        return version;
    }

}
