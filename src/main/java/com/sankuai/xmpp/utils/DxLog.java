/*
 * Forwards messages to DxLogger, prefixed with a class or target name. enabled is never changed,
 * so every call logs.
 */
package com.sankuai.xmpp.utils;

public class DxLog {

    private static String TAG = "DxLog";
    private static boolean enabled = true;

    public static void logForObject(Object target, String message) {
        if (enabled) {
            DxLogger.log(target.getClass().getSimpleName() + ",  " + message);
        }
    }

    public static void logMessage(String target, String message) {
        if (enabled) {
            DxLogger.log(target + " " + message);
        }
    }
}
