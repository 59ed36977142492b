/*
 * Classifies the device build as 0 to 4 by checking, in order, two sets of build.prop keys, two
 * installed packages and a Build method. The first match wins, and 0 means none matched.
 */
package com.sankuai.xmpp.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class RomDetector {

    public static int detectRomType(Context context) {
        int romType = 0;
        try {
            BuildProp prop = BuildProp.load();
            String miui = prop.getProperty("ro.miui.ui.version.code", null);
            String miui_name = prop.getProperty("ro.miui.ui.version.name", null);
            if (!IntentUtils.isEmpty(miui) && !IntentUtils.isEmpty(miui_name)) {
                romType = 1;
            } else {
                String hauwei = prop.getProperty("ro.build.version.emui", null);
                if (!IntentUtils.isEmpty(hauwei)) {
                    romType = 2;
                } else {
                    // getApplicationInfo throws NameNotFoundException for a package that is not
                    // installed, and getMethod throws NoSuchMethodException when the method is
                    // absent. Either way the catch returns the current value, 0, and skips any
                    // later checks.
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo bdInfo = packageManager.getApplicationInfo("com.baidu.bsf.service", 0);
                    ApplicationInfo bdInfoSystem = packageManager.getApplicationInfo("com.baidu.bsf.system", 0);
                    if (bdInfo != null && bdInfoSystem != null) {
                        romType = 3;
                    } else {
                        if (Build.class.getMethod("hasSmartBar") != null) {
                            romType = 4;
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        return romType;
    }

}
