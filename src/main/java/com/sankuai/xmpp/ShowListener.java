/*
 * Once the logout dialog is visible, registers it on uiBus so that onLogoutEvent receives state
 * messages, then schedules ShowRunnable to request the logout 500 ms later.
 */
package com.sankuai.xmpp;

import android.content.DialogInterface;
import android.os.Handler;

import com.sankuai.xmpp.utils.DxLog;

class ShowListener implements android.content.DialogInterface.OnShowListener {

	ShowListener(LogoutTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.uiBus.register(dialog);

        DxLog.logForObject("logout", "LogoutTipDialog showed");
        // Created on the thread that runs onShow, so the delayed request runs on that thread's
        // looper.
        android.os.Handler handler = new Handler();
        // request the logout shortly after the dialog is visible
        handler.postDelayed(new ShowRunnable(this), 500L);
    }

    final LogoutTipDialog dialog;
}
