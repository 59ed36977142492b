package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import unnamed.MessagePacketV1;
import unnamed.PimLinkInfo;

/**
 * The link screen, from the link plugin of the chat opened from the list: the address typed, its
 * page loaded and named by its title, Done sends the titled link to the chat's peer.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkScreenTest {

    @Test
    public void linkScreenSendsTheTitledLinkToThePeer() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone lina = new PeerPhone(standIn, 1002L)) {
            lina.sendText(1001L, "公司主页的地址发我一下");
            ChatActivity chat = ChatActivityTest.openFromList((ListView) PeerPhone.startLoggedIn(standIn, 1001L)
                    .findViewById(android.R.id.list), 1002L);
            String url = standIn.baseUrl() + "/web/home.html";

            PeerPhone.tapPlugin(chat, chat.getString(R.string.datalink));
            LinkActivity screen = (LinkActivity) Device.next();
            ((EditText) screen.findViewById(R.id.link_activity_edit_url)).setText(url);
            screen.findViewById(R.id.link_activity_submit).performClick();
            TextView title = (TextView) screen.findViewById(R.id.link_activity_title);
            Device.waitFor("the page's title", () -> "公司主页".equals(title.getText().toString()));
            screen.findViewById(R.id.right_title).performClick();
            assertSame(chat, Device.back());

            MessagePacketV1 got = lina.nextMessage();
            assertEquals(1001L, got.getSender());
            PimLinkInfo link = new PimLinkInfo();
            link.unmarshall(got.getPayload());
            assertEquals("公司主页", link.title);
            assertEquals(url, link.link);
        }
    }
}
