/*
 * Reacts to any broadcast it receives by opening SecretSettingsActivity; FLAG_ACTIVITY_NEW_TASK is
 * required because a receiver's context is not an activity.
 */
package com.sankuai.xmpp.secret;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * For secret code
 *
 */
public class SecretCodeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent settings = new Intent(Intent.ACTION_MAIN);
        settings.setClass(context, SecretSettingsActivity.class);
        settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settings);
    }
}
