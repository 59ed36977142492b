package com.sankuai.xmpp.push;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sankuai.xmpp.utils.DxLogger2;

import unnamed.mb;
import unnamed.ns;
import unnamed.tu;
import unnamed.uf;

/**
 * Image-load callback for one chat key. The entry is looked up when the callback runs, so a chat
 * cancelled in the meantime posts nothing.
 */
class NotificationImageTarget extends tu {
    final PushNotifier notifier;
    private final String conversationKey;


    NotificationImageTarget(PushNotifier notifier, String conversationKey) {
        this.notifier=notifier;
        this.conversationKey = conversationKey;
    }

    /**
     * Posts the entry's latest state with the loaded bitmap.
     */
    @Override
    protected void a(Bitmap bitmap) {
        PendingNotification pendingNotification = notifier.pendingNotifications.get(conversationKey);
        if (pendingNotification != null) {
            notifier.renderer.showNotification(pendingNotification, bitmap);
            DxLogger2.logForObject(this,"DxPush,notification notified");
        } else {
            DxLogger2.logForObject(this,"DxPush,notification lost");
        }
    }

    @Override
    public void e(ns<mb<uf>> dataSource) {
        super.e(dataSource);
        if (dataSource != null) {
            dataSource.h();
        }
    }

    @Override
    protected void f(ns<mb<uf>> dataSource) {
        // Still posts the notification, using the bundled default image resource as the icon.
        PendingNotification pendingNotification = notifier.pendingNotifications.get(conversationKey);
        if (pendingNotification != null) {
            Resources resources = notifier.appContext.getResources();
            Bitmap defaultBitmap = BitmapFactory
                    .decodeResource(resources, 2130837859);
            notifier.renderer.showNotification(pendingNotification,
                    defaultBitmap);
            DxLogger2.logForObject(this,"DxPush,notification notified");
        } else {
            DxLogger2.logForObject(this,"DxPush,notification lost");
        }
    }
}
