/*
 * Dispatches four broadcast actions to the injected PushNotifier: in-app message broadcasts become
 * PushPayloads, read broadcasts cancel one chat or all, forwarded push JSON is parsed into a
 * payload, and login changes toggle the notifier.
 */
package com.sankuai.xmpp.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.sankuai.xmpp.utils.DxLog;

import roboguice.receiver.RoboBroadcastReceiver;

public class PushReceiver extends RoboBroadcastReceiver {

    @Inject
    private PushNotifier notifier;

    @Override
    protected void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.sankuai.xmpp.message.receive".equals(action)) {
            PushPayload payload = new PushPayload();
            payload.title = intent.getStringExtra("title");
            payload.content = intent.getStringExtra("content");
            payload.ticker = intent.getStringExtra("ticker");
            // A missing badge defaults to 1 and a missing stamp to the current time.
            payload.badge = intent.getIntExtra("badge", 1);
            payload.timestamp = intent.getLongExtra("stamp", System.currentTimeMillis());
            payload.chatId = intent.getStringExtra("chatId");
            payload.uri = Uri.parse(intent.getStringExtra("uri"));
            payload.type = 1;
            payload.avatar=intent.getStringExtra("avatar");
            DxLog.logForObject(this,"DxPush,received notification broadcast");
            // force is the negation of notify, so a false or missing notify extra only updates the
            // pending entry without showing it.
            notifier.showNotification(context, payload, intent.getBooleanExtra("notify", false) ? false : true);
        } else if ("com.sankuai.xmpp.message.read".equals(action)) {
            // A chatId extra cancels that chat; without it every entry and notification is
            // cleared.
            if (intent.hasExtra("chatId")) {
                notifier.cancelForChat(intent.getStringExtra("chatId"));
            } else {
                notifier.clearAll(true);
            }
        } else if ("com.sankuai.mtmp.message.receive2".equals(action)) {
            DxLog.logForObject(this,"received mt push");
            String content = intent.getStringExtra("content");
            if (!TextUtils.isEmpty(content)) {
                PushPayload payload = PushPayloadParser.parse(content);
                if (payload!=null){
                    notifier.showNotification(context,payload,false);
                }
            }
        } else if ("DX_LOGIN_CHANGE".equals(action)) {
            // showLoginError runs before setEnabled(false) because it returns early once the
            // notifier is disabled; disabling then clears all entries, while a successful login
            // re-enables the notifier.
            if (!intent.getBooleanExtra("login", false)) {
                String info = intent.getStringExtra("reason");
                if (info != null) {
                    notifier.showLoginError(context, info);
                }
                notifier.setEnabled(false);
            } else {
                notifier.setEnabled(true);
            }
        }
    }
}
