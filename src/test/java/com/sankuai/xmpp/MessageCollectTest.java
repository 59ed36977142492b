package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

/**
 * Collecting a message (job 18) from the start: the peer's text, long-pressed in the chat and
 * collected, is saved at the server and listed on the collection screen that the settings tab
 * opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCollectTest {

    @Test
    public void collectedMessageIsSavedAndListed() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone peer = new PeerPhone(standIn, 1002L)) {
            Activity main = PeerPhone.startLoggedIn(standIn, 1001L);
            ChatActivity chat = PeerPhone.openChat(1002L);
            String uuid = peer.sendText(1001L, "meet at the north gate");
            Device.waitFor("the text in the chat",
                    () -> ChatActivityTest.find(chat.getMessageListFragment().getMessageAdapter(), "meet at the north gate") != null);

            PeerPhone.longPress(chat, uuid);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 收藏
            Device.waitFor("the collect toast", () -> chat.getString(R.string.message_collect_success)
                    .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

            ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(3);
            Device.run();
            main.findViewById(R.id.collector).performClick();
            CollectMessageActivity collect = (CollectMessageActivity) Device.next();
            Fragment list = collect.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            ListAdapter adapter = ((MessageCollectFragment) list).getListAdapter();
            Device.waitFor("the collected text listed", () -> adapter.getCount() > 1);
            MessageCollectItem item = (MessageCollectItem) adapter.getItem(0);
            assertEquals("meet at the north gate", item.content);
            assertEquals(1002L, item.sender);
            assertTrue(item.collectId.length() > 0);
        }
    }
}
