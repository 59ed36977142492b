/*
 * Broadcast receiver with RoboGuice injection that logs every action it receives. When the device
 * is unlocked (`ACTION_USER_PRESENT`), it posts a `TestLoginEvent` to the injected background
 * event bus for subscribers to handle. Whether the app is in the foreground is only logged and
 * does not change what is posted.
 */
package com.sankuai.xmpp.receiver;

import com.google.inject.Inject;

import android.content.Context;
import android.content.Intent;

import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.MiscUtils;

import roboguice.receiver.RoboBroadcastReceiver;

import unnamed.AsyncEventBus;
import unnamed.TestLoginEvent;

public class DxReceiver extends RoboBroadcastReceiver {
    @Inject
    private AsyncEventBus backgroundBus;

    @Override
    protected void handleReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            DxLog.logForObject(this, "handleReceive " + " action : " + action);
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                DxLog.logForObject(this, "====set state to sdk when unlock screen and app is front? " + MiscUtils.isAppOnForeground(context));
                TestLoginEvent event = new TestLoginEvent();
                // If injection did not set the bus, the event is skipped rather than causing a
                // null dereference.
                if (backgroundBus != null) {
                    backgroundBus.post(event);
                }
            }
        }
    }
}
