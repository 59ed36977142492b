/*
 * Copies text to the system clipboard, choosing the clipboard API by platform level.
 */
package com.sankuai.xmpp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardUtils {
    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String msg) {
        // Only levels above 11 use the ClipData clipboard; level 11 and below take the older text
        // clipboard. A SecurityException on the newer path is ignored and the method returns
        // normally.
        if (Build.VERSION.SDK_INT > 11) {
            try {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("", msg));
            } catch (SecurityException e) {
                // 忽略权限异常
            }
        } else {
            ((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(msg);
        }
    }
}
