/*
 * Adjusts a dialog window's focus flags and, through reflection, the dialog's private showing
 * state.
 */
package com.sankuai.xmpp.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class DialogUtils {
    /**
     * Clears FLAG_NOT_FOCUSABLE so the window can take focus, and sets FLAG_ALT_FOCUSABLE_IM,
     * which on a focusable window makes it behave as if it needs no soft input method.
     */
    public static void setNotFocusable(Dialog dialog) {
        if (dialog != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * Looks up mShowing on the direct superclass of the dialog's runtime class, so it works only
     * when that superclass declares the field. Any failure is printed and ignored.
     */
    public static void setShowingFlag(DialogInterface dialog, boolean value) {
        try {
            Field showingField =
                    dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            showingField.setAccessible(true);
            showingField.set(dialog, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
