package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SeedLogin;
import com.sankuai.xmpp.meeting.activity.CreateMeetingRoomActivity;
import com.sankuai.xmpp.meeting.activity.MeetingChatActivity;
import com.sankuai.xmpp.meeting.activity.MeetingEntranceActivity;
import com.sankuai.xmpp.meeting.activity.MeetingRoomActivity;
import com.sankuai.xmpp.meeting.activity.MeetingRoomListActivity;
import com.sankuai.xmpp.meeting.activity.MeetingRoomNumberListActivity;
import com.sankuai.xmpp.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

import com.sankuai.xm.meetingsdk.meeting.proto.PVLBro2Others;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLJoin;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLJoinRes;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLMeetingRolerChange;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLMemberDelta;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLMessageInfo;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLTextInfo;
import com.sankuai.xm.meetingsdk.meeting.proto.ProtoIds;


/**
 * Meetings from the start against the stand-in, with the media engine's stand-in of this host
 * (MediaEngineShadow): the meeting micro app opens the room list, a room is created there and
 * entered, the stand-in answers the join on the IM link with the members and their roles, which
 * the member list shows; a second member (its own IM link) joins, counted in the header and named
 * in the member list, and the room's chat goes both ways through the stand-in; the host becomes a
 * guest and leaves, which the other member hears; the search finds the room by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingRoomJobsTest {

    @Test
    public void roomIsCreatedJoinedAndItsMembersListed() throws Exception {
        SeedLogin.logIn("13800000001", "pass1001");
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("imapp://www.company.example/meeting/list"))
                .putExtra("uid", DxContext.getInstance().getUid()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        MeetingRoomListActivity list = (MeetingRoomListActivity) Device.next();

        tapText(list, list.getString(R.string.title_create_meetingroom));
        CreateMeetingRoomActivity create = (CreateMeetingRoomActivity) Device.next();
        ((EditText) create.findViewById(R.id.meeting_room_name_edit)).setText("周会");
        create.findViewById(R.id.create_meeting_btn).performClick();
        Device.waitFor("the room created", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("成功创建"));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.run();

        Activity entrance = Device.next();
        assertTrue(String.valueOf(entrance), entrance instanceof MeetingEntranceActivity);
        MeetingRoomActivity room = (MeetingRoomActivity) Device.next();
        MeetingSdkManager meeting = MeetingSdkManager.getInstance(room);
        Device.waitFor("the meeting joined", meeting::isJoinedMeeting);
        ArrayList<RoomMemberEntry> members = meeting.getMemberRoleList();
        assertEquals(1, members.size());
        assertEquals(1001L, members.get(0).uid);
        assertEquals(RoomRole.HOST, members.get(0).role);
        assertEquals("周会", ((TextView) room.findViewById(R.id.meeting_room_header_room_name)).getText().toString());

        // a second member on a link of its own: the header counts it, the member list names it,
        // and the room's chat goes between them through the stand-in
        int vlid = room.getIntent().getIntExtra("room_id", 0);
        TextView count = (TextView) room.findViewById(R.id.meeting_room_header_member_count);
        try (PeerPhone lina = new PeerPhone(Device.standIn(), 1002)) {
            onTop(room);
            joinMeeting(lina, vlid);
            Device.waitFor("the second member", () -> "Members (2)".contentEquals(count.getText()));
            count.performClick();
            MeetingRoomNumberListActivity number = (MeetingRoomNumberListActivity) Device.next();
            ListView shown = (ListView) number.findViewById(R.id.listView);
            assertEquals(2, shown.getAdapter().getCount());
            Device.waitFor("the second member's name", () -> find(shown, "李娜") != null);
            number.finish();
            Device.back();
            onTop(room);

            room.findViewById(R.id.meeting_header_chat_in_bottom_bar).performClick();
            MeetingChatActivity chat = (MeetingChatActivity) Device.next();
            onTop(chat);
            ((EditText) chat.findViewById(R.id.message_input)).setText("大家好");
            chat.findViewById(R.id.send_message_btn).performClick();
            PVLMessageInfo heard = new PVLMessageInfo();
            heard.unmarshall(lina.next(ProtoIds.PVLMESSAGEINFO_URI).getBuffer().array());
            PVLTextInfo text = new PVLTextInfo();
            text.unmarshall(heard.message);
            assertEquals("大家好", text.text);
            assertEquals(1001L, heard.fromUid);

            say(lina, vlid, "收到");
            ListView messages = (ListView) chat.findViewById(R.id.message_list);
            Device.waitFor("the answer in the chat", () -> {
                for (int i = 0; i < messages.getAdapter().getCount(); i++) {
                    if (find(messages.getAdapter().getView(i, null, messages), "收到") != null) {
                        return true;
                    }
                }
                return false;
            });

            // a long press on a link in the room's chat offers it to copy
            String url = "http://www.company.example/web/a.html";
            say(lina, vlid, url);
            Device.waitFor("the link in the chat", () -> find(messages, url) != null);
            TextView link = (TextView) find(messages, url);
            link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                    link.getTotalPaddingLeft() + 1, link.getTotalPaddingTop() + 1, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                    ViewConfiguration.getLongPressTimeout() + 100));
            link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                    link.getTotalPaddingLeft() + 1, link.getTotalPaddingTop() + 1, 0));
            Device.run();
            AlertDialog copy = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("复制", String.valueOf(shadowOf(copy).getItems()[0]));
            copy.dismiss();
            chat.finish();
            Device.back();
            // the closed chat is no longer held for the room infos
            java.lang.reflect.Field held = MeetingSdkManager.class.getDeclaredField("roomInfoListeners");
            held.setAccessible(true);
            assertFalse(((java.util.List<?>) held.get(meeting)).contains(chat));
            onTop(room);

            // the host becomes a guest, then leaves: the other member hears both
            room.findViewById(R.id.meeting_bottom_button_identity).performClick();
            shadowOf(app).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.button_vip_role_in_identity_popup).performClick();
            PVLMeetingRolerChange role = new PVLMeetingRolerChange();
            role.unmarshall(lina.next(ProtoIds.PVLMEETINGROLERCHANGE_URI).getBuffer().array());
            assertEquals(Short.valueOf((short) 2), role.rolers.get(1001L));
            Device.waitFor("the guest role", () -> meeting.getMemberRoles().get(1001L) == 2);
            room.findViewById(R.id.meeting_room_header_quit).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.run();
            PVLMemberDelta left = new PVLMemberDelta();
            left.unmarshall(lina.next(ProtoIds.PVLMEMBERDELTA_URI).getBuffer().array());
            assertEquals(java.util.Collections.singletonList(1001L), left.dels);
            Device.waitFor("the room left", room::isFinishing);
        }

        // meeting search, from the contacts tab's search (its categories take meeting rooms)
        app.startActivity(new Intent(app, SearchActivity.class).putExtra("categories", 23)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        SearchActivity search = (SearchActivity) Device.next();
        ((EditText) search.findViewById(R.id.searchInput)).setText("周");
        ListView results = (ListView) search.findViewById(android.R.id.list);
        Device.waitFor("the room found", () -> {
            for (int i = 0; i < results.getAdapter().getCount(); i++) {
                if (find(results.getAdapter().getView(i, null, results), "周会") != null) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * The device's running task shows activity on top, as a device reports it (the meeting screens
     * ask before they show a member's coming or a message).
     */
    private static void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /** Taps the view that shows text: its nearest clickable ancestor takes it, as on a device. */
    static void tapText(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, v != null);
        WorkReportControllerTest.tap(v);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** peer joins the meeting vlid, as the client joins it; the stand-in lets it in. */
    static void joinMeeting(PeerPhone peer, int vlid) throws Exception {
        PVLJoin join = new PVLJoin();
        join.vlid = vlid;
        join.uid = peer.uid;
        join.password = "";
        peer.sendIn(ProtoIds.SVID_VLIVEMGR, join.marshall());
        PVLJoinRes res = new PVLJoinRes();
        res.unmarshall(peer.next(ProtoIds.PVLJOINRES_URI).getBuffer().array());
        assertEquals(0, res.resCode);
    }

    /** peer says words in the meeting vlid's chat, as the client broadcasts them to the others. */
    static void say(PeerPhone peer, int vlid, String words) throws Exception {
        PVLTextInfo text = new PVLTextInfo();
        text.text = words;
        PVLMessageInfo info = new PVLMessageInfo();
        info.vlid = vlid;
        info.fromUid = peer.uid;
        info.cts = System.currentTimeMillis();
        info.msgUuid = java.util.UUID.randomUUID().toString();
        info.fromName = "李娜";
        info.message = text.marshall();
        PVLBro2Others bro = new PVLBro2Others();
        bro.vlid = vlid;
        bro.opt_uid = peer.uid;
        bro.seq = 1;
        bro.is_im = true;
        bro.data = info.marshall();
        peer.sendIn(ProtoIds.SVID_VLIVEMGR, bro.marshall());
    }
}
