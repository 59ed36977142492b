package com.sankuai.xmpp.utils;

import android.content.SharedPreferences;

/**
 * Writes a preference editor's changes: apply in the background, or save at once.
 */
public class PrefsUtils {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static boolean save(SharedPreferences.Editor editor) {
        return editor.commit();
    }
}
