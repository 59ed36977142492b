/*
 * Cancel button of the send-log dialog in AboutActivity; pressing it only dismisses the dialog.
 */
package com.sankuai.xmpp;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final AboutActivity activity;

    CancelClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
