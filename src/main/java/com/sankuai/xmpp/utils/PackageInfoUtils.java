/*
 * Reads facts about installed packages from the PackageManager; each method returns a fixed
 * fallback instead of throwing when the lookup fails.
 */
package com.sankuai.xmpp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtils {

    public static String getVersionName(Context context) {
        String name = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            // Any failure leaves the empty string.
            name = packageInfo.versionName;
        } catch (Exception ignored) {
        }

        return name;
    }

    public static int getTargetSdkVersion(Context context) {
        // This value is the fallback returned when the package info cannot be read.
        int version = 22;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = info.applicationInfo.targetSdkVersion;
        } catch (Exception ignored) {
        }
        return version;
    }

    public static String getAppLabel(Context context, String packageName) {
        String label = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS);
            // A package that is not installed throws NameNotFoundException, which leaves the empty
            // label.
            label = context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
        } catch (Exception ignored) {
        }
        return label;
    }

    public static String getAppName(Context context) {
        String name = "xm";
        try {
            // Reads the APP_NAME meta-data entry. Missing meta-data throws and keeps the fallback,
            // but a bundle without the key makes getString return null, and that null is returned.
            name = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA).metaData.getString("APP_NAME");
        } catch (Exception ignored) {
        }
        return name;
    }
}
