package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;
import unnamed.MessagePacketV1;
import unnamed.PimTextInfo;

/**
 * Forwarding a message from the start: the peer's text, long-pressed and forwarded, goes
 * through the peer picker to a third colleague's chat, who gets it; the bubbles of each chat keep
 * their sender's name. The long-press menu's "more" on a received text opens the multi-select (its
 * forward bar), where no view holds the focus.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

    /** Each test's client logs off after it (PeerPhone.logOff says why). */
    @After
    public void logOff() throws Exception {
        PeerPhone.logOff(Device.standIn(), 1001L);
    }

    @Test
    public void receivedTextIsForwardedToThePickedColleague() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone lina = new PeerPhone(standIn, 1002L); PeerPhone wang = new PeerPhone(standIn, 1003L)) {
            PeerPhone.startLoggedIn(standIn, 1001L);
            ChatActivity chat = PeerPhone.openChat(1002L);
            String uuid = lina.sendText(1001L, "the report is due on Friday");
            String wangs = wang.sendText(1001L, "lunch at noon?");
            Device.waitFor("the text in the chat", () -> PeerPhone.shows(chat, uuid));
            Device.waitFor("李娜 on her bubble", () -> "李娜".equals(nick(chat, uuid)));

            PeerPhone.longPress(chat, uuid);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 转发
            SelectPeersActivity select = (SelectPeersActivity) Device.next();
            select.getSelectedUids().add(1003L);
            select.onPeerChecked(1003L);
            select.findViewById(R.id.right_title).performClick();
            ChatActivity target = (ChatActivity) Device.next();
            AlertDialog confirm = null;
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && target.getString(R.string.forward_message)
                        .equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    confirm = (AlertDialog) d;
                }
            }
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.run();

            MessagePacketV1 got = wang.nextMessage();
            assertEquals(1001L, got.getSender());
            PimTextInfo text = new PimTextInfo();
            text.unmarshall(got.getPayload());
            assertEquals("the report is due on Friday", text.text);

            Device.waitFor("王强 on his bubble", () -> PeerPhone.shows(target, wangs) && "王强".equals(nick(target, wangs)));
            assertEquals("李娜", nick(chat, uuid));
        }
    }

    @Test
    public void moreOnAReceivedTextOpensTheMultiSelect() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone lina = new PeerPhone(standIn, 1002L)) {
            PeerPhone.startLoggedIn(standIn, 1001L);
            ChatActivity chat = PeerPhone.openChat(1002L);
            String uuid = lina.sendText(1001L, "pick the ones to forward");
            Device.waitFor("the text in the chat", () -> PeerPhone.shows(chat, uuid));

            PeerPhone.longPress(chat, uuid);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 更多
            Device.run();

            assertTrue(chat.getMessageListFragment().multiSelectMode);
            assertEquals(View.VISIBLE, chat.findViewById(R.id.title_forward_bar).getVisibility());
        }
    }

    /** The name shown on the bubble of the message with uuid, as the chat's list shows it. */
    private static String nick(AbstractChatActivity chat, String uuid) {
        android.widget.ListView list = chat.getMessageListFragment().getListView().getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if (row.getTag() instanceof unnamed.ChatMessage && uuid.equals(((unnamed.ChatMessage) row.getTag()).getUuid())) {
                return String.valueOf(((com.sankuai.xm.chatkit.msg.view.BaseChatMsgView) row).getNameView().getText());
            }
        }
        return null;
    }
}
