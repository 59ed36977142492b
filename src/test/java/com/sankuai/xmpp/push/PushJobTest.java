package com.sankuai.xmpp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sankuai.xmpp.ChatActivity;
import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.DxService;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.account.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Link;
import standin.StandIn;
import unnamed.ChatSession;

/**
 * Push, from the start: the push service registers with the push server and keeps its link; a
 * message for the account while its IM link is down comes as a notification, and tapping it
 * opens that chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /** Logs uid in at the account service and stores the login as the program does after one. */
    public static void storedLogin(StandIn standIn, String phone, String password, long uid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(standIn.baseUrl() + "/xm-plugins/account/login/verify")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"phone\":\"" + phone + "\",\"pwd\":\"" + password + "\",\"type\":2}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        Application app = RuntimeEnvironment.getApplication();
        new AccountHelper(app).saveAccount(phone, uid, reply.get("xsid").getAsString());
        // What DxApplication.onCreate does with a stored login.
        DxContext.getInstance().init(app);
        app.startService(new Intent(app, DxService.class).setAction(DxService.ACTION_LOGIN));
    }

    @Test
    public void messageWhileImLinkIsDownComesAsNotificationThatOpensTheChat() throws Exception {
        final StandIn standIn = Device.standIn();
        storedLogin(standIn, "13800000001", "pass1001", 1001L);
        Activity main = Device.launch();
        assertTrue(main instanceof MainActivity);
        Device.waitFor("the IM login", () -> standIn.im.online(1001L));

        // The IM link drops; a message from 1002 comes meanwhile.
        for (Link l : standIn.im.links(1001L)) {
            l.close();
        }
        JsonObject content = new JsonObject();
        content.addProperty("msgTitle", "李娜");
        content.addProperty("message", "下午三点开会");
        content.addProperty("type", 1);
        content.addProperty("sourceType", 1);
        content.addProperty("msgCategory", 4);
        content.addProperty("peerUid", 1002L);
        standIn.offline(1001L, content);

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
