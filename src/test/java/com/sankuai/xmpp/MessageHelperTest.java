package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandIn;

/**
 * The message helper (job 12) from the start: the chat list's first row opens it, with the message
 * box entry while it is on; turning it off, confirmed, is kept in the user's settings at the
 * server and the screen shows it off.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageHelperTest {

    @Test
    public void helperOpensFromTheChatListAndIsTurnedOff() throws Exception {
        StandIn standIn = Device.standIn();
        Activity main = PeerPhone.startLoggedIn(standIn, 1001L);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        MessageHelperActivity helper = (MessageHelperActivity) Device.next();
        assertEquals(helper.getString(R.string.b_msg_helper_status_enabled),
                ((TextView) helper.findViewById(R.id.msg_helper_status_text)).getText().toString());
        assertEquals(android.view.View.VISIBLE, helper.findViewById(R.id.message_box_entry).getVisibility());

        helper.findViewById(R.id.toggle_msghelp_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor("the helper shown off", () -> helper.getString(R.string.b_msg_helper_status_disabled)
                .equals(((TextView) helper.findViewById(R.id.msg_helper_status_text)).getText().toString()));

        JsonObject conf = confOf(standIn, 1001L);
        assertEquals("false", conf.getAsJsonObject("MsgHelp").get("-1000").getAsString());
    }

    /** The user's settings as the client's conf/get reads them. */
    private static JsonObject confOf(StandIn standIn, long uid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(standIn.baseUrl() + "/uinfo/api/v1/conf/get").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("u", String.valueOf(uid));
        c.setRequestProperty("ck", standIn.state.account(uid).xsid);
        c.getOutputStream().write(("{\"u\":" + uid + "}").getBytes(StandardCharsets.UTF_8));
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject o = JsonParser.parseString(reply).getAsJsonObject();
        assertTrue(reply, o.get("rescode").getAsInt() == 0);
        return o.getAsJsonObject("data");
    }
}
