/*
 * Receives the Fresco fetch of a notification's large icon and shows the pending notification for
 * its conversation key once a bitmap or a failure arrives. It reads PushNotifier's pending map at
 * callback time, so the latest payload for that key is shown, and a key removed in the meantime is
 * only logged.
 */
package com.sankuai.xmpp.push;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sankuai.xmpp.utils.DxLog;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

class NotificationImageTarget extends BaseBitmapDataSubscriber {
    final PushNotifier notifier;
    private final String conversationKey;


    NotificationImageTarget(PushNotifier notifier, String conversationKey) {
        this.notifier=notifier;
        this.conversationKey = conversationKey;
    }

    @Override
    protected void onNewResultImpl(Bitmap bitmap) {
        PendingNotification pendingNotification = notifier.pendingNotifications.get(conversationKey);
        if (pendingNotification != null) {
            notifier.renderer.showNotification(pendingNotification, bitmap);
            DxLog.logForObject(this,"DxPush,notification notified");
        } else {
            DxLog.logForObject(this,"DxPush,notification lost");
        }
    }

    @Override
    public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        // The superclass extracts the bitmap and calls onNewResultImpl(Bitmap) before the data
        // source is closed here.
        super.onNewResultImpl(dataSource);
        if (dataSource != null) {
            dataSource.close();
        }
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        PendingNotification pendingNotification = notifier.pendingNotifications.get(conversationKey);
        if (pendingNotification != null) {
            Resources resources = notifier.appContext.getResources();
            // On failure the icon is decoded from a fixed drawable resource instead, so the
            // notification still appears.
            Bitmap defaultBitmap = BitmapFactory
                    .decodeResource(resources, 2130837859);
            notifier.renderer.showNotification(pendingNotification,
                    defaultBitmap);
            DxLog.logForObject(this,"DxPush,notification notified");
        } else {
            DxLog.logForObject(this,"DxPush,notification lost");
        }
    }
}
