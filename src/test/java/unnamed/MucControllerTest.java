package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.DxService;
import com.sankuai.xmpp.MUCAddParticipantActivity;
import com.sankuai.xmpp.MUCModifyNameActivity;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.NetworkTypeNameShadow;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.RoomListActivity;
import com.sankuai.xmpp.account.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import roboguice.RoboGuice;
import standin.StandIn;

/**
 * The group job from the start: from the group list the logged-in user picks a colleague and a
 * group is created with them, the group chat opens, a third colleague is added from the group's
 * detail picker, the group is renamed (a name left empty is refused before anything is sent), the
 * manager role is handed on (after which the former manager may not hand it on again), and a
 * message in the group chat reaches the other members' phones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTypeNameShadow.class, qualifiers = "w360dp-h640dp")
public class MucControllerTest {

    /** Logs uid in as the program does at a start with a stored login; waits for the IM link. */
    public static StandIn loggedIn(long uid) throws Exception {
        StandIn standIn = Device.standIn();
        Application app = RuntimeEnvironment.getApplication();
        standIn.state.account(uid).xsid = standIn.state.newSecret();
        new AccountHelper(app).saveAccount(standIn.state.account(uid).phone, uid, standIn.state.account(uid).xsid);
        DxContext.getInstance().init(app);
        app.startService(new Intent(app, DxService.class).setAction(DxService.ACTION_LOGIN));
        Device.launch();
        Device.waitFor("the IM login", () -> standIn.im.online(uid)
                && standIn.state.account(uid).xsid.equals(LoginSession.getInstance().getToken()));
        return standIn;
    }

    @Test
    public void groupCreatedExtendedAndRenamed() throws Exception {
        StandIn standIn = Device.standIn();
        PeerPhone lina = new PeerPhone(standIn, 1002L);
        PeerPhone wang = new PeerPhone(standIn, 1003L);
        loggedIn(1001);
        Application app = RuntimeEnvironment.getApplication();
        Set<Long> before = new HashSet<Long>(standIn.state.groupMembers.keySet());

        // From the group list, a new group: the picker, one colleague picked, confirmed on its bar.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(RoomListActivity.class, new Intent(app, RoomListActivity.class)).setup().get()
                .findViewById(R.id.right_title).performClick();
        MUCAddParticipantActivity picker = (MUCAddParticipantActivity) Device.next();
        picker.getSelectedUids().add(1002L);
        picker.findViewById(R.id.right_title).performClick();
        Device.waitFor("the group", () -> standIn.state.groupMembers.size() > before.size());
        long gid = 0;
        for (long g : standIn.state.groupMembers.keySet()) {
            gid = before.contains(g) ? gid : g;
        }
        assertEquals(new HashSet<Long>(Arrays.asList(1001L, 1002L)), standIn.state.groupMembers.get(gid));
        Device.waitFor("the group chat", picker::isFinishing);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(MUChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, ((ChatSession) chat.getSerializableExtra("dxId")).getChatId());
        MUChatActivity groupChat = Robolectric.buildActivity(MUChatActivity.class, chat).setup().get();

        // Adding a member from the group's detail screen (from=2).
        MUCAddParticipantActivity add = Robolectric.buildActivity(MUCAddParticipantActivity.class,
                new Intent(app, MUCAddParticipantActivity.class).putExtra("from", 2).putExtra("gid", gid))
                .setup().get();
        add.getSelectedUids().add(1003L);
        add.findViewById(R.id.right_title).performClick();
        Device.waitFor("the member added", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(new HashSet<Long>(Arrays.asList(1001L, 1002L, 1003L)), standIn.state.groupMembers.get(gid));

        // Renaming: an empty name is refused on the screen, a name is saved by the server.
        MUCModifyNameActivity rename = Robolectric.buildActivity(MUCModifyNameActivity.class,
                new Intent(app, MUCModifyNameActivity.class).putExtra("gid", gid).putExtra("roomname", "张伟、李娜"))
                .setup().get();
        EditText name = (EditText) rename.findViewById(R.id.edit_muc_name);
        name.setText("  ");
        rename.findViewById(R.id.right_title).performClick();
        Device.run();
        assertEquals("请填写群组名称！", ShadowToast.getTextOfLatestToast());
        assertTrue(!rename.isFinishing());
        name.setText("项目组");
        rename.findViewById(R.id.right_title).performClick();
        Device.waitFor("the new name saved", rename::isFinishing);

        // The manager role handed to 李娜, as the transfer screen asks; then 1001 may not hand it on.
        final List<CreateRoomResult> transfers = new ArrayList<CreateRoomResult>();
        RoboGuice.getInjector(app).getInstance(MainThreadEventBus.class).register(new Object() {
            @Subscribe
            public void onTransferred(CreateRoomResult result) {
                transfers.add(result);
            }
        });
        for (long to : new long[] {1002L, 1003L}) {
            TransferManagerRequest transfer = new TransferManagerRequest();
            transfer.groupId = gid;
            transfer.newManagerId = to;
            int seen = transfers.size();
            RoboGuice.getInjector(app).getInstance(AsyncEventBus.class).post(transfer);
            Device.waitFor("the transfer", () -> transfers.size() > seen);
        }
        assertEquals(ResultStatus.SUCCESS, transfers.get(0).status);
        assertEquals(gid, transfers.get(0).groupId);
        assertEquals(ResultStatus.ERROR, transfers.get(1).status);

        // A message in the group chat reaches the other members.
        ((EditText) groupChat.findViewById(R.id.edit)).setText("周五聚餐");
        groupChat.findViewById(R.id.send).performClick();
        Device.run();
        for (PeerPhone member : Arrays.asList(lina, wang)) {
            ProtoPacket got = member.next(26279939);
            got.popString16();
            got.popByte();
            got.popByte();
            got.popInt();
            got.popInt64();
            assertEquals(1001L, got.popInt64());
            assertEquals(gid, got.popInt64());
            member.close();
        }
    }
}
