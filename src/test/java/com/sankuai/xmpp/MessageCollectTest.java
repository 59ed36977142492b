package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import standin.StandIn;
import unnamed.PimImageInfo;

/**
 * Collecting a message from the start: the peer's picture and text, long-pressed in the
 * chat and collected, are saved at the server and listed on the collection screen that the
 * settings tab opens, the picture's row showing the picture; a collected text stays listed when
 * the phone turns and the screen is made again. (In NATIVE graphics Robolectric shows
 * the windows, as a device does, so their picture views load.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageCollectTest {

    /** Each test's client logs off after it (PeerPhone.logOff says why). */
    @After
    public void logOff() throws Exception {
        PeerPhone.logOff(Device.standIn(), 1001L);
    }

    @Test
    public void collectedMessageIsSavedAndListed() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone peer = new PeerPhone(standIn, 1002L)) {
            Activity main = PeerPhone.startLoggedIn(standIn, 1001L);
            ChatActivity chat = PeerPhone.openChat(1002L);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png); // black
            PimImageInfo picture = new PimImageInfo();
            picture.thumbnail = picture.normal = picture.original =
                    peer.upload(standIn, "/xs/image/v1/", "gate.png", png.toByteArray()).get("url").getAsString();
            picture.type = "png";
            picture.token = "";
            String pictureUuid = peer.send(1001L, 4, picture.marshall());
            Device.waitFor("the picture in the chat", () -> PeerPhone.shows(chat, pictureUuid));
            PeerPhone.longPress(chat, pictureUuid);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 收藏
            Device.waitFor("the picture's collect toast", () -> ShadowToast.getLatestToast() != null);
            ShadowToast.reset();
            String uuid = peer.sendText(1001L, "meet at the north gate");
            Device.waitFor("the text in the chat",
                    () -> ChatActivityTest.find(chat.getMessageListFragment().getMessageAdapter(), "meet at the north gate") != null);

            CollectMessageActivity collect = collectAndOpen(main, chat, uuid);
            Fragment list = collect.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            ListAdapter adapter = ((MessageCollectFragment) list).getListAdapter();
            Device.waitFor("the collected text and picture listed", () -> adapter.getCount() > 2);
            MessageCollectItem item = (MessageCollectItem) adapter.getItem(0);
            assertEquals("meet at the north gate", item.content);
            assertEquals(1002L, item.sender);
            assertTrue(item.collectId.length() > 0);
            ListView rows = ((MessageCollectFragment) list).getListView();
            Device.waitFor("the picture row showing the (black) picture", () -> {
                View row = rows.getChildAt(1 - rows.getFirstVisiblePosition()).findViewById(R.id.picture);
                Bitmap shown = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
                row.draw(new Canvas(shown));
                return shown.getPixel(row.getWidth() / 2, row.getHeight() / 2) == Color.BLACK;
            });
        }
    }

    @Test
    public void collectedTextStaysListedWhenTheScreenTurns() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone peer = new PeerPhone(standIn, 1002L)) {
            Activity main = PeerPhone.startLoggedIn(standIn, 1001L);
            ChatActivity chat = PeerPhone.openChat(1002L);
            String uuid = peer.sendText(1001L, "the keys are at the front desk");
            Device.waitFor("the text in the chat", () -> PeerPhone.shows(chat, uuid));
            CollectMessageActivity collect = collectAndOpen(main, chat, uuid);
            Device.waitFor("the collected text listed", () -> listed(collect, "the keys are at the front desk"));

            // the phone turns: the screen is made again, and its list's loader hands the rows it
            // already read to the new list
            CollectMessageActivity turned = (CollectMessageActivity) Device.turn();
            Device.waitFor("the collected text listed again",
                    () -> listed(turned, "the keys are at the front desk"));
        }
    }

    /**
     * Collects a text from its long-press menu, waits for the toast that it was collected, and
     * opens the collection from the "mine" tab.
     */
    private static CollectMessageActivity collectAndOpen(Activity main, ChatActivity chat, String uuid)
            throws Exception {
        PeerPhone.longPress(chat, uuid);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 收藏
        Device.waitFor("the collect toast", () -> chat.getString(R.string.message_collect_success)
                .equals(ShadowToast.getTextOfLatestToast()));

        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(3);
        Device.run();
        main.findViewById(R.id.collector).performClick();
        return (CollectMessageActivity) Device.next();
    }

    /** Whether the collection screen's list shows a collected text. */
    private static boolean listed(CollectMessageActivity collect, String text) {
        Fragment list = collect.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListAdapter adapter = list == null ? null : ((MessageCollectFragment) list).getListAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (text.equals(((MessageCollectItem) adapter.getItem(i)).content)) {
                return true;
            }
        }
        return false;
    }
}
