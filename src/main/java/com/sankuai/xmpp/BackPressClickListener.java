/*
 * Dialog button listener that, on any button press, calls onBackPressed on the chat activity it
 * was built with.
 */
package com.sankuai.xmpp;

import android.content.DialogInterface;

class BackPressClickListener implements DialogInterface.OnClickListener {
    final AbstractChatActivity activity;

    BackPressClickListener(AbstractChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onBackPressed();
    }
}
