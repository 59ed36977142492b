/*
 * Receiver DxLogService registers for media mount and unmount broadcasts; its onReceive ignores
 * them.
 */
package com.sankuai.xmpp.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaReceiver extends BroadcastReceiver {

    MediaReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
