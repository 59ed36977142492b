package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;
import unnamed.ChatMessage;
import unnamed.DeletedNotify;
import unnamed.MessageState;

/**
 * Recall from the start: recall is on in the server's function settings; a sent text,
 * long-pressed and recalled, reaches the peer as the recall notice and leaves the chat, also
 * when the chat is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class RecallTest {

    @Test
    public void sentTextIsRecalled() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone peer = new PeerPhone(standIn, 1002L)) {
            ListView list = (ListView) PeerPhone.startLoggedIn(standIn, 1001L).findViewById(android.R.id.list);
            String asked = peer.sendText(1001L, "did you book the room?");
            ChatActivity chat = ChatActivityTest.openFromList(list, 1002L);
            ((EditText) chat.findViewById(R.id.edit)).setText("not yet, sorry");
            chat.findViewById(R.id.send).performClick();
            MessageListAdapter rows = chat.getMessageListFragment().getMessageAdapter();
            Device.waitFor("the text sent", () -> {
                ChatMessage m = ChatActivityTest.find(rows, "not yet, sorry");
                return m != null && m.getState() == MessageState.STATE_ACK;
            });
            String uuid = ChatActivityTest.find(rows, "not yet, sorry").getUuid();
            peer.nextMessage();

            PeerPhone.longPress(chat, uuid);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 撤回
            DeletedNotify notice = new DeletedNotify();
            notice.unmarshall(peer.next(26280237).getBuffer().array());
            assertEquals(uuid, notice.getMsgUuid());
            assertEquals("张伟", notice.getFromName());
            Device.waitFor("the text gone from the chat", () -> ChatActivityTest.find(rows, "not yet, sorry") == null);

            chat.finish();
            Device.back();
            ChatActivity again = ChatActivityTest.openFromList(list, 1002L);
            Device.waitFor("the chat's history", () -> PeerPhone.shows(again, asked));
            assertNull(ChatActivityTest.find(again.getMessageListFragment().getMessageAdapter(), "not yet, sorry"));
        }
    }
}
