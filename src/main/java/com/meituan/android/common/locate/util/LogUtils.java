package com.meituan.android.common.locate.util;

import android.util.Log;

/**
 * Debug log of the location SDK.
 */
public class LogUtils {
    private static final String TAG = "locate";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(Class<?> clazz, Throwable e) {
        Log.w(TAG, clazz == null ? "" : clazz.getSimpleName(), e);
    }
}
