/*
 * Forwards a broadcast to PushReceiver in this app only when its "app" extra equals this package
 * name, re-sending the same intent with a new action, an explicit component and package, and
 * FLAG_INCLUDE_STOPPED_PACKAGES.
 */
package com.sankuai.xmpp.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class MTPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String app = intent.getStringExtra("app");
        if(!TextUtils.isEmpty(app) && TextUtils.equals(app, context.getPackageName())){
            // PushReceiver handles this action by parsing the "content" extra with
            // PushPayloadParser.
            intent.setAction("com.sankuai.mtmp.message.receive2");
            intent.setComponent(new ComponentName(context, PushReceiver.class));
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setPackage(context.getPackageName());
            intent.setComponent(new ComponentName(context, PushReceiver.class));
            context.sendBroadcast(intent);
        }
    }
}
