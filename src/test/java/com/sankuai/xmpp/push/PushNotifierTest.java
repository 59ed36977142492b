package com.sankuai.xmpp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.secret.SecretSettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/**
 * A pushed message, as PushReceiver hands it on, ends up as a notification of its chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotifierTest {

    @Test
    public void pushedMessageIsShownAsNotificationOfItsChat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Fresco.initialize(context);
        PushNotifier notifier = new PushNotifier(context, new SecretSettingsStore(context));
        notifier.setEnabled(true);

        PushPayload payload = new PushPayload();
        payload.title = "Alice";
        payload.content = "lunch at noon?";
        payload.badge = 2;
        payload.timestamp = 1000L;
        payload.chatId = "42";
        payload.uri = Uri.parse("chatapp://www.company.example/chat?uid=42");
        payload.type = 0;
        notifier.showNotification(context, payload, false);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(manager);
        Device.waitFor("the notification", () -> shadow.size() > 0);
        List<Notification> notifications = shadow.getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = shadow.getNotification("42".hashCode());
        assertEquals("Alice", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("lunch at noon?"));
    }
}
