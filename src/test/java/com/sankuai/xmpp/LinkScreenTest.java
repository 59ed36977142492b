package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import roboguice.RoboGuice;
import standin.StandIn;
import unnamed.AsyncEventBus;
import unnamed.MessagePacketV1;

/**
 * The link screen, from a chat's link plugin: the address typed, its page named, Done sends the
 * titled link to the chat's peer.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkScreenTest {

    @Test
    public void linkScreenSendsTheTitledLinkToThePeer() throws Exception {
        StandIn standIn = Device.standIn();
        PeerPhone.startLoggedIn(standIn, 1001L);
        ChatActivity chat = LocationJobTest.chatWith(1002L);
        String url = standIn.baseUrl() + "/web/home.html";
        try (PeerPhone lina = new PeerPhone(standIn, 1002L)) {
            LocationJobTest.tapPlugin(chat, chat.getString(R.string.datalink));
            Intent asked = shadowOf(chat).peekNextStartedActivityForResult().intent;
            LinkActivity screen = (LinkActivity) Device.next();

            ((android.widget.EditText) screen.findViewById(R.id.link_activity_edit_url)).setText(url);
            screen.findViewById(R.id.link_activity_submit).performClick();
            // The page loader's web view names the page as it loads: the stand-in page's title.
            String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
            screen.onTitleReceived(page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>")));
            screen.findViewById(R.id.right_title).performClick();
            assertTrue(screen.isFinishing());
            LocationJobTest.Outbox outbox = new LocationJobTest.Outbox();
            RoboGuice.getInjector(chat).getInstance(AsyncEventBus.class).register(outbox);
            shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
            Device.waitFor("the link message", () -> !outbox.sent.isEmpty());

            MessagePacketV1 got = lina.nextMessage();
            assertEquals(1001L, got.getSender());
            String body = new String(got.getPayload(), StandardCharsets.UTF_8);
            assertTrue(body.contains("公司主页"));
            assertTrue(body.contains("/web/home.html"));
        }
    }
}
