/*
 * Builds and posts a system notification from a PendingNotification and a large icon bitmap. The
 * id comes from the pending entry, so repeated posts for one conversation replace each other.
 * Priority follows alertLevel, and a sound is attached at most once per three-second window shared
 * by all notifications through lastNotifyTime.
 */
package com.sankuai.xmpp.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

class NotificationRenderer {
    private final Context context;
    private final NotificationManager notificationManager;

    private long lastNotifyTime;
    /**
     * Notification priority: 0 (default) until setAlerting raises it to 1 (high).
     */
    private int alertLevel;

    NotificationRenderer(Context context) {
        this.context = context;
        this.alertLevel = 0;
        this.notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    void setAlerting() {
        this.alertLevel = 1;
    }

    void showNotification(PendingNotification payload, Bitmap icon) {
        Notification notification = buildNotification(payload, icon);
        try {
            // Exceptions from notify are printed and swallowed, so a failed post shows up only in
            // the log.
            notificationManager.notify(payload.id, notification);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True, restarting the window, when more than 3000 ms have passed since the last sounded post;
     * the time only moves on true. Example: posts at 10000, 12000 and 13500 ms give true, false,
     * true.
     */
    private boolean isThrottleExpired() {
        boolean b;
        if (System.currentTimeMillis() - lastNotifyTime > 3000) {
            b = true;
            lastNotifyTime = System.currentTimeMillis();
        } else {
            b = false;
        }
        return b;
    }

    private Notification buildNotification(PendingNotification pending,
                                           Bitmap icon) {
        String title = pending.payload.title;

        // A count above one prefixes the content, e.g. count 3 and content "hi" give "[3条] hi".
        String content = pending.count > 1 ? String.format("[%d条] %s", pending.count, pending.payload.content) : pending.payload.content;
        NotificationCompat.Builder stream = new NotificationCompat.Builder(
                context);
        // The small icon resource depends on SDK level above 20; setShowWhen hides the time for
        // silent entries, and a null ticker falls back to the content.
        stream.setSmallIcon(Build.VERSION.SDK_INT > 20 ? 2130837856
                : 2130837855
        ).setLargeIcon(icon).setDefaults(0).setAutoCancel(true).setContentTitle(title).setContentText(content).setWhen(pending.payload.timestamp).setPriority(alertLevel).setCategory("msg").setVisibility(1).setLights(0xff00,1000,3000).setSound(isThrottleExpired()?getNotificationSound(context):null).setShowWhen(!pending.silent).setTicker(pending.payload.ticker == null ? pending.payload.content : pending.payload.ticker).setContentIntent(pending.contentIntent);
        return stream.build();
    }

    /**
     * Uses the uri saved under settings_notification_sound_uri, else the default notification
     * ringtone; a failed lookup yields null, which posts without sound.
     */
    private static Uri getNotificationSound(Context context) {
        {
            Uri uri = null;
            SharedPreferences preferences = context
                    .getSharedPreferences("settings", Context.MODE_PRIVATE);
            String string = preferences.getString(
                    "settings_notification_sound_uri", null);
            if (string == null) {
                try {
                    uri = RingtoneManager
                            .getActualDefaultRingtoneUri(
                                    context,
                                    RingtoneManager.TYPE_NOTIFICATION);
                } catch (Exception e) {
                }
            } else {
                uri = Uri.parse(string);
            }
            return uri;
        }
    }
}
