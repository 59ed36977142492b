package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import unnamed.ChatListItem;
import unnamed.ChatMessage;
import unnamed.PimTextInfo;
import unnamed.TextSpan;

/**
 * Chat text from the start: the peer's text lists the chat; opened from the list, the chat
 * shows it, blank text is refused and a text sent into it reaches the peer, the chat scrolled to
 * it; opened again from the list, the chat shows both sides' texts.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void textSentIntoAChatWithRowsReachesThePeerAndBothShowOnReopening() throws Exception {
        StandIn standIn = Device.standIn();
        // the screen is in touch mode, as a finger leaves it
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        try (PeerPhone peer = new PeerPhone(standIn, 1002L)) {
            ListView list = (ListView) PeerPhone.startLoggedIn(standIn, 1001L).findViewById(android.R.id.list);
            String asked = peer.sendText(1001L, "lunch at noon?");
            Device.waitFor("the chat listed under the peer's name", () -> {
                java.util.ArrayList<android.view.View> named = new java.util.ArrayList<android.view.View>();
                list.findViewsWithText(named, "李娜", android.view.View.FIND_VIEWS_WITH_TEXT);
                return !named.isEmpty();
            });
            ChatActivity chat = openFromList(list, 1002L);
            Device.waitFor("the peer's text in the chat", () -> PeerPhone.shows(chat, asked));

            ((EditText) chat.findViewById(R.id.edit)).setText("  \n ");
            chat.findViewById(R.id.send).performClick();
            Device.run();
            assertEquals(chat.getString(R.string.ui_dialog_send_unalloed),
                    org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

            ((EditText) chat.findViewById(R.id.edit)).setText("yes, see www.example.com");
            chat.findViewById(R.id.send).performClick();
            Device.run();
            PimTextInfo text = new PimTextInfo();
            text.unmarshall(peer.nextMessage().getPayload());
            assertEquals("yes, see www.example.com", text.text);
            android.widget.ListView rows = chat.getMessageListFragment().getListView().getRefreshableView();
            Device.waitFor("the chat at its last row, the sent text", () -> {
                Object last = rows.getItemAtPosition(rows.getLastVisiblePosition());
                return last instanceof ChatMessage && ((ChatMessage) last).getBody() instanceof TextSpan
                        && "yes, see www.example.com".equals(((TextSpan) ((ChatMessage) last).getBody()).text);
            });

            chat.finish();
            Device.back();
            ChatActivity again = openFromList(list, 1002L);
            MessageListAdapter history = again.getMessageListFragment().getMessageAdapter();
            Device.waitFor("both sides' texts on reopening", () -> PeerPhone.shows(again, asked)
                    && find(history, "yes, see www.example.com") != null);
        }
    }

    /**
     * A picture whose address carries another parameter after its size ("?w=40&h=30&q=80"): its
     * row is bound and shows in the chat.
     */
    @Test
    public void pictureWhoseAddressCarriesMoreParametersShowsInTheChat() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone peer = new PeerPhone(standIn, 1002L)) {
            PeerPhone.startLoggedIn(standIn, 1001L);
            ChatActivity chat = PeerPhone.openChat(1002L);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            unnamed.PimImageInfo picture = new unnamed.PimImageInfo();
            picture.thumbnail = picture.normal = picture.original =
                    peer.upload(standIn, "/xs/image/v1/", "gate.png", png.toByteArray()).get("url").getAsString() + "?w=40&h=30&q=80";
            picture.type = "png";
            picture.token = "";
            String uuid = peer.send(1001L, 4, picture.marshall());
            Device.waitFor("the picture in the chat", () -> PeerPhone.shows(chat, uuid));
            org.junit.Assert.assertNotNull(PeerPhone.bubble(chat, uuid));
        }
    }

    /**
     * A group's card from the peer: its bubble shows the group's name that the card carries.
     */
    @Test
    public void groupCardShowsTheGroupsNameInTheChat() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone peer = new PeerPhone(standIn, 1002L)) {
            PeerPhone.startLoggedIn(standIn, 1001L);
            ChatActivity chat = PeerPhone.openChat(1002L);
            unnamed.PimVCardInfo card = new unnamed.PimVCardInfo();
            card.uid = 7001L;
            card.name = "north gate team";
            card.account = "";
            card.type = 1; // IM
            card.subtype = 2; // group
            String uuid = peer.send(1001L, 10, card.marshall());
            Device.waitFor("the card in the chat", () -> PeerPhone.shows(chat, uuid));
            java.util.ArrayList<android.view.View> named = new java.util.ArrayList<android.view.View>();
            PeerPhone.bubble(chat, uuid).findViewsWithText(named, "north gate team", android.view.View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, named.size());
        }
    }

    @After
    public void logOff() throws Exception {
        PeerPhone.logOff(Device.standIn(), 1001L);
    }

    /** Taps the chat list's row of chatId once it is listed; the chat that opens. */
    public static ChatActivity openFromList(ListView list, long chatId) throws Exception {
        int[] at = {-1};
        Device.waitFor("the chat with " + chatId + " listed", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof ChatListItem && ((ChatListItem) item).session.getChatId() == chatId) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        shadowOf(list).performItemClick(at[0]);
        return (ChatActivity) Device.next();
    }

    static ChatMessage find(MessageListAdapter list, String text) {
        for (ChatMessage m : list.getMessages()) {
            if (m.getBody() instanceof TextSpan && text.equals(((TextSpan) m.getBody()).text)) {
                return m;
            }
        }
        return null;
    }
}
