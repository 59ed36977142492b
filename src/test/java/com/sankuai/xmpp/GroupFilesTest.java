package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import standin.StandIn;

/**
 * Group files from the start: a file that a member put in the group's file box is at
 * the transfer service; from the group chat, the title's group files entry opens the box of that
 * group, which lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupFilesTest {

    @Test
    public void groupChatOpensTheGroupsFileBox() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone lina = new PeerPhone(standIn, 1002L)) {
            long gid = lina.upload(standIn, "/ginfo/api/v1/reg", "",
                    "{\"u\":1002,\"ul\":[1001]}".getBytes(StandardCharsets.UTF_8)).get("guid").getAsLong();
            // lina's box puts a file at the transfer service under the group
            java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("rhino.server")
                    + "/upload?path=/group/" + gid + "/plan.pdf").openConnection();
            put.setRequestMethod("POST");
            put.setDoOutput(true);
            put.getOutputStream().write("the plan".getBytes(StandardCharsets.UTF_8));
            assertEquals(200, put.getResponseCode());

            ListView list = (ListView) PeerPhone.startLoggedIn(standIn, 1001L).findViewById(android.R.id.list);
            lina.sendGroupText(gid, "the plan is in the group files");
            Device.waitFor("the group listed", () -> {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof unnamed.ChatListItem && ((unnamed.ChatListItem) item).session.getChatId() == gid) {
                        org.robolectric.Shadows.shadowOf(list).performItemClick(i);
                        return true;
                    }
                }
                return false;
            });
            MUChatActivity chat = (MUChatActivity) Device.next();
            chat.findViewById(R.id.panel3Big).findViewById(R.id.btn_vacation).performClick();
            Activity box = Device.next();
            ListView files = (ListView) box.getWindow().getDecorView().findViewById(android.R.id.list);
            Device.waitFor("the group's file listed", () -> files.getAdapter() != null && files.getAdapter().getCount() == 1
                    && "plan.pdf".equals(String.valueOf(files.getAdapter().getItem(0))));
        }
    }
}
