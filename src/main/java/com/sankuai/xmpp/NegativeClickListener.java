/*
 * OK button of the logout-failure alert: returns to the main screen through
 * LogoutTipDialog.returnToMain, as cancelling the alert does.
 */
package com.sankuai.xmpp;

import android.content.Context;
import android.content.DialogInterface;

class NegativeClickListener implements android.content.DialogInterface.OnClickListener {

	NegativeClickListener(LogoutTipDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        LogoutTipDialog.returnToMain(context);
    }

    final LogoutTipDialog dialog;

    final Context context;
}
