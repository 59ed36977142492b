/*
 * Keeps one process-wide progress dialog bound to the most recently supplied context. Call
 * getInstance with the showing context before setMessage or show, since the dialog is built from
 * that context.
 */
package com.sankuai.xmpp.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogHelper {

    private Context context;
    private ProgressDialog dialog;

    private static ProgressDialogHelper instance;

    static {
        instance = new ProgressDialogHelper();
    }

    private ProgressDialogHelper() {
    }

    public static ProgressDialogHelper getInstance(Context context) {
        // Compares by reference; a different context gets a fresh dialog, and dismiss then acts
        // only on that new one.
        if (instance.context != context) {
            instance.context = context;
            instance.dialog = new ProgressDialog(context);
        }
        return instance;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setMessage(int resId) {
        if (dialog != null) {
            // A resId of -1 leaves the message unchanged.
            if (resId != -1) {
                dialog.setMessage(context.getResources().getString(resId));
            }
        } else {
            dialog = new ProgressDialog(context);
            if (resId != -1) {
                dialog.setMessage(context.getResources().getString(resId));
            }
        }
    }

    public void show() {
        // Creates the dialog lazily if none exists, and always shows it as a spinner.
        if (dialog != null) {
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        } else {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }
    }
}
