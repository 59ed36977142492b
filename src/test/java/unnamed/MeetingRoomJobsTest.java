package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.DxContext;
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

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sankuai.xm.meetingsdk.meeting.proto.PVLBro2Others;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLJoin;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLJoinRes;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLMessageInfo;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLTextInfo;
import com.sankuai.xm.meetingsdk.meeting.proto.ProtoIds;

import standin.Account;
import standin.StandIn;


/**
 * Meetings from the start against the stand-in, with the media engine's stand-in of this host
 * (MediaEngineShadow): the meeting micro app opens the room list, a room is created there and
 * entered, the stand-in answers the join on the IM link with the members and their roles, which
 * the member list shows; a second member (its own IM link) joins, and the room's chat goes both
 * ways through the stand-in; the search finds the room by its name.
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

        room.findViewById(R.id.meeting_room_header_member_count).performClick();
        MeetingRoomNumberListActivity number = (MeetingRoomNumberListActivity) Device.next();
        ListView shown = (ListView) number.findViewById(R.id.listView);
        assertEquals(1, shown.getAdapter().getCount());

        // a second member on a link of its own: the app hears of it, and the room's chat goes
        // between them through the stand-in
        number.finish();
        Device.back();
        int vlid = room.getIntent().getIntExtra("room_id", 0);
        try (Peer lina = new Peer(Device.standIn(), 1002)) {
            lina.joinMeeting(vlid);
            Device.waitFor("the second member", () -> meeting.getMemberRoleList().size() == 2);

            room.findViewById(R.id.meeting_header_chat_in_bottom_bar).performClick();
            MeetingChatActivity chat = (MeetingChatActivity) Device.next();
            ((EditText) chat.findViewById(R.id.message_input)).setText("大家好");
            chat.findViewById(R.id.send_message_btn).performClick();
            PVLMessageInfo heard = new PVLMessageInfo();
            heard.unmarshall(lina.await(ProtoIds.PVLMESSAGEINFO_URI));
            PVLTextInfo text = new PVLTextInfo();
            text.unmarshall(heard.message);
            assertEquals("大家好", text.text);
            assertEquals(1001L, heard.fromUid);

            lina.say(vlid, "收到");
            ListView messages = (ListView) chat.findViewById(R.id.message_list);
            Device.waitFor("the answer in the chat", () -> {
                for (int i = 0; i < messages.getAdapter().getCount(); i++) {
                    if (find(messages.getAdapter().getView(i, null, messages), "收到") != null) {
                        return true;
                    }
                }
                return false;
            });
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

    /** Taps the view that shows text: its nearest clickable ancestor takes it, as on a device. */
    static void tapText(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, v != null);
        WorkReportControllerTest.tap(v);
    }

    private static View find(View v, String text) {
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
    /**
     * Another member's client, on an IM link of its own to the stand-in: logs in with a session id
     * the stand-in issued and speaks the meeting packets, written with the project's classes.
     */
    static class Peer implements AutoCloseable {
        final long uid;
        final Socket socket;
        final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();

        Peer(StandIn standIn, long uid) throws Exception {
            this.uid = uid;
            Account account = standIn.state.account(uid);
            account.xsid = standIn.state.newSecret();
            socket = new Socket("127.0.0.1", standIn.im.port());
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        int len = in.readInt();
                        byte[] frame = new byte[len];
                        ByteBuffer.wrap(frame).putInt(len);
                        in.readFully(frame, 4, len - 4);
                        frames.add(frame);
                    }
                } catch (Exception closed) {
                    // the link is gone
                }
            });
            reader.setDaemon(true);
            reader.start();
            ProtoPacket login = new ProtoPacket(0x30001);
            login.pushInt64(uid);
            login.pushShort((short) 1);
            login.pushInt(0);
            login.pushString16(account.xsid);
            login.pushString16("peer-" + uid);
            send(login.marshall());
            await(196610);
        }

        void joinMeeting(int vlid) throws Exception {
            PVLJoin join = new PVLJoin();
            join.vlid = vlid;
            join.uid = uid;
            join.password = "";
            sendUp(join.marshall());
            PVLJoinRes res = new PVLJoinRes();
            res.unmarshall(await(ProtoIds.PVLJOINRES_URI));
            assertEquals(0, res.resCode);
        }

        void say(int vlid, String words) throws Exception {
            PVLTextInfo text = new PVLTextInfo();
            text.text = words;
            PVLMessageInfo info = new PVLMessageInfo();
            info.vlid = vlid;
            info.fromUid = uid;
            info.cts = System.currentTimeMillis();
            info.msgUuid = java.util.UUID.randomUUID().toString();
            info.fromName = "李娜";
            info.message = text.marshall();
            PVLBro2Others bro = new PVLBro2Others();
            bro.vlid = vlid;
            bro.opt_uid = uid;
            bro.seq = 1;
            bro.is_im = true;
            bro.data = info.marshall();
            sendUp(bro.marshall());
        }

        /** In the 0x75300004 wrapper of the meeting service (1099), as the client sends it. */
        private void sendUp(byte[] packet) throws Exception {
            PushMessage up = new PushMessage();
            up.msgType = ProtoIds.SVID_VLIVEMGR;
            up.msgId = uid;
            up.payload = packet;
            send(up.marshall());
        }

        private synchronized void send(byte[] frame) throws Exception {
            socket.getOutputStream().write(frame);
            socket.getOutputStream().flush();
        }

        /** The next frame of that uri; others are skipped. */
        byte[] await(int uri) throws Exception {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                byte[] frame = frames.poll(25, TimeUnit.MILLISECONDS);
                Device.run();
                if (frame != null && ByteBuffer.wrap(frame).getInt(4) == uri) {
                    return frame;
                }
            }
            throw new AssertionError("no packet " + uri + " for " + uid);
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }
}
