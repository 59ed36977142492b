/*
 * Keeps one PendingNotification per chat id string and turns incoming PushPayloads into system
 * notifications. showNotification updates the entry's count and payload, then, unless forced,
 * fetches the avatar through Fresco with a NotificationImageTarget that renders the entry when the
 * image or a failure arrives, and may schedule a badge update and wake the screen. The enabled
 * flag, set from whether an account exists and by setEnabled, gates showNotification and
 * showLoginError. cancelForChat, clearAll and setEnabled drop entries and cancel shown
 * notifications; the badge is the sum of counts of entries still in the map.
 */
package com.sankuai.xmpp.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.account.AccountHelper;
import com.sankuai.xmpp.secret.SecretSettingsStore;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.KeyboardUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.BadgeUpdater;

@Singleton
public class PushNotifier {
    final Context appContext;
    private final NotificationManager notificationManager;
    /**
     * Keyed by the chat id string; entries stay until cancelForChat or clearAll(true) removes
     * them.
     */
    final Map<String, PendingNotification> pendingNotifications = new HashMap<String, PendingNotification>();
    final BadgeUpdater badgeSender;
    private boolean enabled = false;
    private final Handler handler;
    private final AccountHelper accountManager;
    private int iconWidth;
    private int iconHeight;
    final NotificationRenderer renderer;
    private final boolean lightScreenEnabled;
    private final boolean badgeEnabled;

    @Inject
    public PushNotifier(Context context, SecretSettingsStore settings
    ) {
        this.appContext = context.getApplicationContext();
        Resources resources = context.getResources();
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.badgeSender = new BadgeUpdater(context);
        // Bound to the looper of the thread that constructs this object; badge updates run there.
        this.handler = new Handler();
        this.accountManager = new AccountHelper(context);

        // Starts disabled without an account; PushReceiver toggles it on login changes.
        enabled = accountManager.hasAccount();

        // Icon size comes from the system large-icon dimension, or 64 dp when that lookup throws.
        try {
            iconWidth = (int) resources
                    .getDimension(android.R.dimen.notification_large_icon_width);
            iconHeight = (int) resources
                    .getDimension(android.R.dimen.notification_large_icon_width);
        } catch (Exception e) {
            iconWidth = KeyboardUtils.dpToPx(context, 64.0F);
            iconHeight = KeyboardUtils.dpToPx(context, 64.0F);
        }
        this.renderer = new NotificationRenderer(context);
        // hNotify (default true) raises priority; badge defaults to true and lightScreen to false,
        // and all are read once here.
        if (settings.getFlag("hNotify", true)) {
            this.renderer.setAlerting();
        }
        this.badgeEnabled = settings.getFlag("badge", true);
        this.lightScreenEnabled = settings.getFlag("lightScreen", false);
    }

    /**
     * With force true the entry's count and payload are recorded but nothing new is posted; any
     * shown notification keeps its old content until a later unforced call.
     */
    void showNotification(Context context, PushPayload payload, boolean force) {
        if (!enabled) {
            DxLog.logForObject(this, "DxPush, notifier disabled, ignored");
            return;
        }

        PendingNotification pendingNotification = pendingNotifications
                .get(payload.chatId);
        // The content intent is built only when the entry is created, so later payloads for the
        // same chat keep the first uri.
        if (pendingNotification == null) {
            pendingNotification = new PendingNotification();
            pendingNotification.id = notificationIdFor(payload.chatId);
            Intent intent=new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(payload.uri.toString()));
            pendingNotification.contentIntent = PendingIntent.getActivity(context, pendingNotification.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // type 1 marks the entry silent, which hides the time on the notification; PushReceiver
        // sets type 1 on every in-app broadcast.
        pendingNotification.silent = payload.type == 1;
        // A nonzero badge replaces the count and zero adds one: badges 3 then 0 give 4. This runs
        // before the timestamp check, so a dropped stale payload still changes the count.
        if (payload.badge != 0) {
            pendingNotification.count = payload.badge;
        } else {
            pendingNotification.count++;
        }
        if (pendingNotification.payload != null) {
            // A payload not newer than the stored one is dropped; equal timestamps count as old.
            if (pendingNotification.payload.timestamp >= payload.timestamp) {
                DxLog.logForObject(this, "DxPush, message with old timeStamp, ignored");
                return;
            }
            pendingNotification.payload = payload;
        } else {// pendingNotification.payload == null
            pendingNotification.payload = payload;
        }

        // The avatar url is kept in soundUri and survives later payloads that carry no avatar.
        if(payload.avatar!=null){
            pendingNotification.soundUri=payload.avatar;
        }
        pendingNotifications.put(payload.chatId, pendingNotification);

        if (force) {
            DxLog.logForObject(this, "DxPush, notifier synced, ignored");
            return;
        }

        NotificationImageTarget target = new NotificationImageTarget(this, payload.chatId);
        DxLog.logForObject(this, "DxPush, start notify message");
        // An empty stored url falls back to a fixed resource uri; results are delivered on
        // whichever thread completes the fetch, via CallerThreadExecutor.
        ImageRequest imageRequest=ImageRequestBuilder.newBuilderWithSource(Uri.parse(TextUtils.isEmpty(pendingNotification.soundUri)?"android.resource://com.sankuai.xmpp/2130837859":pendingNotification.soundUri))
                .setResizeOptions(new ResizeOptions(iconWidth,iconHeight)).build();
        Fresco.getImagePipeline().fetchDecodedImage(imageRequest,context).subscribe(target,CallerThreadExecutor.getInstance());
        if(badgeEnabled){
            scheduleBadgeUpdate();
        }
        if(shouldLightScreen()){
            acquireWakeLock();
        }
    }

    /**
     * Lights the screen only when it is off and lightScreen was set at construction.
     */
    private boolean shouldLightScreen() {
        PowerManager pm=(PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        return !pm.isScreenOn() && lightScreenEnabled;
    }
    private void acquireWakeLock(){
        PowerManager manager=(PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock=manager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"bright");
        // The timed acquire releases itself after 3000 ms, so no explicit release follows.
        wakeLock.acquire(3*1000);
    }

    private Runnable refreshTask;

    /**
     * Debounces badge updates: each call removes the queued runnable and reposts it 1000 ms later,
     * so a burst yields one setCount with the sum of all entry counts, e.g. counts 2 and 3 give 5.
     */
    private void scheduleBadgeUpdate() {
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    int count = 0;
                    for (Map.Entry<String, PendingNotification> notification : pendingNotifications
                            .entrySet()) {
                        count += notification.getValue().count;
                    }
                    badgeSender.setCount(count);
                }
            };
        }
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000);
    }

    /**
     * Uses fixed id and request code -1, so a new login error replaces the previous one;
     * setEnabled(true) cancels it.
     */
    void showLoginError(Context context, String info) {
        if (!enabled) {
            return;
        }
        Intent it = new Intent(context, MainActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, -1, it,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);

        builder.setSmallIcon(Build.VERSION.SDK_INT > 20 ? 2130837856
                : 2130837855).setDefaults(NotificationCompat.DEFAULT_LIGHTS).setAutoCancel(true).setWhen(System.currentTimeMillis()).setContentTitle("登录失败").setCategory("err").setOnlyAlertOnce(true).setContentText(info).setTicker(info).setContentIntent(pi);
        notificationManager.notify(-1, builder.build());
    }

    /**
     * The same chat id always maps to the same notification id and PendingIntent request code.
     */
    private int notificationIdFor(String sessionKey) {
        return sessionKey.hashCode();
    }

    /**
     * force false cancels shown notifications but keeps entries, so their counts still feed the
     * badge and the next payload keeps counting.
     */
    public void clearAll(boolean force) {
        if (force) {
            pendingNotifications.clear();
        }
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {
        }
        if (badgeEnabled) {
            scheduleBadgeUpdate();
        }
    }

    /**
     * Removing the entry makes the next payload for this chat start a fresh count and content
     * intent.
     */
    public void cancelForChat(String sessionKey) {
        if (pendingNotifications.containsKey(sessionKey)) {
            pendingNotifications.remove(sessionKey);
        }
        notificationManager.cancel(notificationIdFor(sessionKey));
    }

    /**
     * Disabling clears all entries and notifications; enabling only removes the login-error
     * notification with id -1.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        DxLog.logForObject(this, "DxPush, enable:" + enabled);
        if (!enabled) {
            clearAll(true);
        } else {
            notificationManager.cancel(-1);
        }
    }
}
