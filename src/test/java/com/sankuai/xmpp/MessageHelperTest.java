package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import standin.StandIn;
import unnamed.ChatListItem;

/**
 * The message box from the start: a group chat picked from the message helper's box (its
 * add button and group picker) is listed there with its unread message; the box's "mark as read"
 * clears the count and keeps the row, its "delete" takes the row away. The helper and the box show
 * their titles, and their back buttons lead back to the chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageHelperTest {

    @Test
    public void groupPutInTheBoxIsMarkedReadAndDeletedThere() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone lina = new PeerPhone(standIn, 1002L)) {
            long gid = lina.upload(standIn, "/ginfo/api/v1/reg", "",
                    "{\"u\":1002,\"ul\":[1001]}".getBytes(StandardCharsets.UTF_8)).get("guid").getAsLong();
            Activity main = PeerPhone.startLoggedIn(standIn, 1001L);
            ListView chats = (ListView) main.findViewById(android.R.id.list);
            lina.sendGroupText(gid, "standup moved to ten");
            Device.waitFor("the group listed", () -> row(chats, gid) >= 0);

            chats.performItemClick(chats.getChildAt(0), 0, 0);
            Activity helper = Device.next();
            assertTitle(helper, R.string.b_msg_helper_title);
            helper.findViewById(R.id.message_box_entry).performClick();
            MessageBoxActivity box = (MessageBoxActivity) Device.next();
            assertTitle(box, R.string.title_message_box);
            box.findViewById(R.id.add_contact_button).performClick();
            Activity pick = Device.next();
            ListView groups = (ListView) pick.findViewById(android.R.id.list);
            Device.waitFor("the group to pick", () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
            shadowOf(groups).performItemClick(0);
            pick.findViewById(R.id.right_title).performClick();
            Device.waitFor("the pick kept", pick::isFinishing);
            Device.back();

            ListView rows = (ListView) box.findViewById(R.id.list_view);
            Device.waitFor("the group in the box, unread", () -> row(rows, gid) >= 0 && item(rows, gid).content.unreadCount == 1);

            longPress(box, rows, gid, R.id.dx_mark_read);
            Device.waitFor("the group read, still in the box", () -> row(rows, gid) >= 0 && item(rows, gid).content.unreadCount == 0);
            longPress(box, rows, gid, R.id.dx_delete_chat_message);
            Device.waitFor("the group gone from the box", () -> row(rows, gid) < 0);

            box.findViewById(R.id.title_bar_back).performClick();
            assertSame(helper, Device.back());
            helper.findViewById(R.id.title_bar_back).performClick();
            assertSame(main, Device.back());
        }
    }

    /** The screen's title bar shows its title. */
    public static void assertTitle(Activity screen, int title) {
        TextView view = (TextView) screen.findViewById(R.id.title_bar_title);
        assertTrue(view.isShown());
        assertEquals(screen.getString(title), view.getText().toString());
    }

    /** Long-presses the row of chatId and picks the context menu's item. */
    private static void longPress(Activity screen, ListView rows, long chatId, int itemId) {
        int at = row(rows, chatId);
        rows.showContextMenuForChild(rows.getChildAt(at - rows.getFirstVisiblePosition()));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                shadowOf(items).performItemClick(i);
                Device.run();
                return;
            }
        }
        throw new AssertionError("no menu item " + screen.getResources().getResourceEntryName(itemId));
    }

    private static int row(ListView list, long chatId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatListItem && ((ChatListItem) item).session.getChatId() == chatId) {
                return i;
            }
        }
        return -1;
    }

    private static ChatListItem item(ListView list, long chatId) {
        return (ChatListItem) list.getAdapter().getItem(row(list, chatId));
    }
}
