/*
 * OK button of the send-log dialog: it sends the log file, then dismisses the dialog.
 */
package com.sankuai.xmpp;

import android.content.DialogInterface;

class SendLogClickListener implements DialogInterface.OnClickListener {
    final AboutActivity activity;

    SendLogClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.sendLogFile();
        dialogInterface.dismiss();
    }
}
