package com.meituan.android.common.locate.provider;

import android.content.Context;

import com.meituan.android.common.locate.util.LogUtils;

/**
 * Name and version of the host application, sent with each network location request.
 */
public class ApplicationInfos {
    private static ApplicationInfos instance;

    public final String platformName;
    public final String platformVersion;

    private ApplicationInfos(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
        platformName = context.getPackageName();
        platformVersion = version;
    }

    public static synchronized ApplicationInfos getInstance(Context context) {
        if (instance == null) {
            instance = new ApplicationInfos(context.getApplicationContext());
        }
        return instance;
    }
}
