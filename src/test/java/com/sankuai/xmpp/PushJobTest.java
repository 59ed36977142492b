package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import roboguice.RoboGuice;
import standin.Link;
import standin.StandIn;
import unnamed.ChatSession;
import unnamed.RecentChatController;

/**
 * Push, from the start: the push service registers with the push server and keeps its link; a
 * message for the account while its IM link is down comes as a notification, and tapping it
 * opens that chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /** The login has reached the notifier (NotificationController's DX_LOGIN_CHANGE). */
    private static boolean loggedIn() {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("DX_LOGIN_CHANGE".equals(i.getAction()) && i.getBooleanExtra("login", false)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void messageWhileImLinkIsDownComesAsNotificationThatOpensTheChat() throws Exception {
        final StandIn standIn = Device.standIn();
        Activity main = PeerPhone.startLoggedIn(standIn, 1001L);
        assertTrue(main instanceof MainActivity);
        Device.waitFor("the push link", () -> standIn.push.linked());
        // The login's syncs (over HTTP, the offline messages among them) end before the link drops.
        final RecentChatController recent = RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                .getInstance(RecentChatController.class);
        Device.waitFor("the login's syncs", () -> loggedIn() && !recent.isPullingMessages());

        // The network goes, and the IM link with it, which the client tries again only on a
        // network; the push link that the push service holds stays. Meanwhile 1002 writes.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Link l : standIn.im.links(1001L)) {
            l.close();
        }
        Device.waitFor("the IM link down", () -> !standIn.im.online(1001L));
        try (PeerPhone lina = new PeerPhone(standIn, 1002L)) {
            lina.sendText(1001L, "下午三点开会");
            Device.waitFor("the push of the message", () -> !standIn.push.sent.isEmpty());
        }
        assertEquals(1, standIn.push.sent.size());
        assertTrue(standIn.push.sent.get(0).getContent().contains("下午三点开会"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final ShadowNotificationManager notifications = shadowOf(manager);
        Device.waitFor("the notification", () -> notifications.getNotification("1002".hashCode()) != null);
        Notification n = notifications.getNotification("1002".hashCode());
        assertEquals("李娜", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("下午三点开会"));

        // The tap: the chat link goes to the main screen, which opens the chat.
        while (Device.next() != null) {
            // screens the start opened
        }
        n.contentIntent.send();
        Activity opened = Device.next();
        assertTrue(opened instanceof MainActivity);
        Activity chat = Device.next();
        assertNotNull(chat);
        assertTrue(chat instanceof ChatActivity);
        assertEquals(1002L, ((ChatSession) chat.getIntent().getSerializableExtra("dxId")).getChatId());
    }
}
