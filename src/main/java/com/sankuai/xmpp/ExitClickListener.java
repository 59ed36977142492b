/*
 * Cancel listener for the forward prompt, treated like a back press on the chat activity.
 */
package com.sankuai.xmpp;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final AbstractChatActivity activity;

    ExitClickListener(AbstractChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.onBackPressed();
    }
}
