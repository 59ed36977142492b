package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;
import unnamed.ChatMessage;
import unnamed.MessageState;

/**
 * Copying and deleting a message from the start: the peer's text, long-pressed and
 * copied, is on the clipboard; a text that the server refused (its receiver has no account),
 * long-pressed and deleted, leaves the chat and stays gone when the chat is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDeleteTest {

    @Test
    public void receivedTextIsCopiedAndAFailedTextIsDeleted() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone lina = new PeerPhone(standIn, 1002L)) {
            PeerPhone.startLoggedIn(standIn, 1001L);
            ChatActivity chat = PeerPhone.openChat(1002L);
            String uuid = lina.sendText(1001L, "room 301 at three");
            Device.waitFor("the text in the chat", () -> PeerPhone.shows(chat, uuid));
            PeerPhone.longPress(chat, uuid);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 复制
            ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("room 301 at three", String.valueOf(clip.getPrimaryClip().getItemAt(0).getText()));

            long gone = 1099L; // no such account: the stand-in refuses the message
            ChatActivity left = PeerPhone.openChat(gone);
            ((EditText) left.findViewById(R.id.edit)).setText("are you still here?");
            left.findViewById(R.id.send).performClick();
            Device.run();
            MessageListAdapter list = left.getMessageListFragment().getMessageAdapter();
            Device.waitFor("the text failed", () -> {
                ChatMessage m = ChatActivityTest.find(list, "are you still here?");
                return m != null && m.getState() == MessageState.STATE_FAIL;
            });
            String failed = ChatActivityTest.find(list, "are you still here?").getUuid();
            PeerPhone.longPress(left, failed);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 删除
            Device.waitFor("the text left the chat", () -> { Device.run(); return !PeerPhone.shows(left, failed); });

            ChatActivity again = PeerPhone.openChat(gone);
            Device.run();
            assertFalse(PeerPhone.shows(again, failed));
        }
    }
}
