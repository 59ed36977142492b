/*
 * When the logout-failure alert is cancelled, sends the user to the main screen through
 * LogoutTipDialog.returnToMain, the same as the alert's OK button.
 */
package com.sankuai.xmpp;

import android.content.Context;
import android.content.DialogInterface;

class CancelListener implements android.content.DialogInterface.OnCancelListener {

	CancelListener(LogoutTipDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        LogoutTipDialog.returnToMain(context);
    }

    final LogoutTipDialog dialog;

    final Context context;
}
