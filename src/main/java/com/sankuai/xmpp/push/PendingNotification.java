/*
 * Mutable per-conversation state that PushNotifier keeps and NotificationRenderer draws.
 */
package com.sankuai.xmpp.push;

import android.app.PendingIntent;

class PendingNotification {
    int count;
    String soundUri;
    PendingIntent contentIntent;
    PushPayload payload;
    boolean silent;
    int id;
}
