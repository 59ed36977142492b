package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the location collector: whether reporting runs, and where the collector jar comes
 * from.
 */
public class ConfigCenter {
    static final String PREFS_NAME = "collectorConfig";

    public static SharedPreferences getConfigSharePreference(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
