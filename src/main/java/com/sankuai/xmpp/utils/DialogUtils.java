package com.sankuai.xmpp.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class DialogUtils {
    public static void setNotFocusable(Dialog dialog) {
        if (dialog != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    public static void setShowingFlag(DialogInterface dialog, boolean value) {
        try {
            Field field2 =
                    dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field2.setAccessible(true);
            field2.set(dialog, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
