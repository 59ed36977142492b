package com.sankuai.xmpp.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.MUCDetailActivity;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import standin.StandIn;
import unnamed.ChatSession;
import unnamed.ChatType;

/**
 * Message search from the start: a colleague's text in a group reaches the user; the
 * group detail's search row opens the search screen scoped to the group, whose typed word finds
 * that message in the store, and tapping it opens the group chat at the message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSearchTest {

    @Test
    public void receivedGroupTextIsFoundFromTheGroupDetail() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone lina = new PeerPhone(standIn, 1002L)) {
            // lina makes a group of the two of them (the same POST as the client's)
            long gid = lina.upload(standIn, "/ginfo/api/v1/reg", "",
                    "{\"u\":1002,\"ul\":[1001]}".getBytes(StandardCharsets.UTF_8)).get("guid").getAsLong();
            PeerPhone.startLoggedIn(standIn, 1001L);
            Intent open = new Intent(RuntimeEnvironment.getApplication(), MUChatActivity.class)
                    .putExtra("dxId", new ChatSession(gid, 0L, 0L, ChatType.groupchat, (short) 1));
            RuntimeEnvironment.getApplication().startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            MUChatActivity chat = (MUChatActivity) Device.next();
            lina.sendGroupText(gid, "who brings the projector tomorrow?");
            String other = lina.sendGroupText(gid, "lunch is at noon");
            Device.waitFor("the texts in the group chat", () -> PeerPhone.shows(chat, other));

            // the title's more button, then the group details
            chat.findViewById(R.id.panel3Big).findViewById(R.id.btn_dismiss).performClick();
            MUCDetailActivity detail = (MUCDetailActivity) Device.next();
            // the search row is in the member grid's footer, which the grid shows once the members came
            Device.waitFor("the group's details", () -> detail.findViewById(R.id.search) != null);
            detail.findViewById(R.id.search).performClick();
            SearchActivity search = (SearchActivity) Device.next();

            ((EditText) search.findViewById(R.id.searchInput)).setText("projector");
            ListView list = (ListView) search.findViewById(android.R.id.list);
            Device.waitFor("the message listed", () -> found(list) >= 0);
            int at = found(list);
            SearchResult hit = (SearchResult) list.getAdapter().getItem(at);
            assertEquals(gid, hit.getLastUsed());
            assertTrue(hit.getPinyin().contains("projector"));
            assertEquals(-1, found(list, at + 1));

            list.performItemClick(null, at, 0);
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MUChatActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(gid, ((ChatSession) opened.getSerializableExtra("dxId")).getChatId());
            assertEquals(hit.getSortTime(), opened.getLongExtra("stamp", 0));
        }
    }

    /** The first message row of the results from position from on, or -1. */
    private static int found(ListView list, int from) {
        for (int i = from; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof SearchResult) {
                return i;
            }
        }
        return -1;
    }

    private static int found(ListView list) {
        return found(list, 0);
    }
}
