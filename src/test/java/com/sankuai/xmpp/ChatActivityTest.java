package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.MessageState;
import unnamed.TextSpan;
import unnamed.ChatType;
import unnamed.MessagePacketV1;
import unnamed.PimTextInfo;

/**
 * Chat text (job 6) from the start: blank text is refused; a text with a link goes to the peer
 * and is acknowledged; the peer's answer shows in the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void textGoesToThePeerAndTheAnswerShows() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone peer = new PeerPhone(standIn, 1002L)) {
            PeerPhone.startLoggedIn(standIn, 1001L);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
            intent.putExtra("dxId", new ChatSession(1002L, 1002L, 0, ChatType.chat, (short) 1));
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
            Device.run();
            // blank text is refused on the screen
            ((EditText) chat.findViewById(R.id.edit)).setText("  \n ");
            chat.findViewById(R.id.send).performClick();
            Device.run();
            assertEquals(chat.getString(R.string.ui_dialog_send_unalloed),
                    org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

            ((EditText) chat.findViewById(R.id.edit)).setText("hello, see www.example.com");
            chat.findViewById(R.id.send).performClick();
            Device.run();
            MessagePacketV1 got = peer.nextMessage();
            assertEquals(1001L, got.getSender());
            PimTextInfo text = new PimTextInfo();
            text.unmarshall(got.getPayload());
            assertEquals("hello, see www.example.com", text.text);

            peer.sendText(1001L, "hi back");
            MessageListAdapter list = chat.getMessageListFragment().getMessageAdapter();
            Device.waitFor("the answer in the chat", () -> find(list, "hi back") != null);
            Device.waitFor("the sent text acknowledged",
                    () -> find(list, "hello, see www.example.com").getState() == MessageState.STATE_ACK);
        }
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
