package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.DxService;
import com.sankuai.xmpp.MUCAddParticipantActivity;
import com.sankuai.xmpp.MUCDetailActivity;
import com.sankuai.xmpp.MUCModifyNameActivity;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.NetworkTypeNameShadow;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.account.AccountHelper;
import com.sankuai.xmpp.qrcode.QRCodeShowAndShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import standin.StandIn;

/**
 * The group job from the start: the contacts tab's group list makes a group of two colleagues
 * picked on its picker and opens its chat, and lists the group on return; from the chat's group
 * details the group is renamed on its name row, its QR code shown from its row, a member removed
 * on the member grid, the group taken off the contacts' group list on its permanent row and the
 * group left on the leave button.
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

    /**
     * Taps the cell of the member grid that holds item (a uid, or -2 for the remove button), once
     * the grid shows it (the members may come again after a change).
     */
    private static void tapCell(MUCDetailActivity detail, long item) throws InterruptedException {
        GridView grid = (GridView) detail.findViewById(R.id.member_gridView);
        int[] at = {-1};
        Device.waitFor("the cell " + item, () -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (Long.valueOf(item).equals(grid.getAdapter().getItem(i))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        grid.performItemClick(null, at[0], at[0]);
    }

    private static int position(ListView list, long item) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (Long.valueOf(item).equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void groupRenamedItsCodeShownAMemberRemovedAndLeft() throws Exception {
        StandIn standIn = Device.standIn();
        Activity main = PeerPhone.startLoggedIn(standIn, 1001L);
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        Device.run();
        main.findViewById(R.id.root_vgroup).performClick();
        Activity rooms = Device.next();
        rooms.findViewById(R.id.right_title).performClick();
        MUCAddParticipantActivity picker = (MUCAddParticipantActivity) Device.next();
        picker.getSelectedUids().addAll(Arrays.asList(1002L, 1003L));
        picker.findViewById(R.id.right_title).performClick();
        Device.waitFor("the group chat", picker::isFinishing);
        MUChatActivity chat = (MUChatActivity) Device.next();
        long group = ((ChatSession) chat.getIntent().getSerializableExtra("dxId")).getChatId();
        assertEquals(new HashSet<Long>(Arrays.asList(1001L, 1002L, 1003L)), standIn.state.groupMembers.get(group));
        // back on the group list, the new group is listed and opens its chat again
        chat.finish();
        Device.back();
        ListView list = (ListView) rooms.findViewById(android.R.id.list);
        Device.waitFor("the group listed", () -> position(list, group) >= 0);
        list.performItemClick(null, position(list, group), 0);
        chat = (MUChatActivity) Device.next();
        chat.findViewById(R.id.panel3Big).findViewById(R.id.btn_dismiss).performClick();
        MUCDetailActivity detail = (MUCDetailActivity) Device.next();
        // the name row is in the member grid's footer, which the grid shows once the members came
        Device.waitFor("the group's details", () -> detail.findViewById(R.id.group_name_into) != null);

        detail.findViewById(R.id.group_name_into).performClick();
        MUCModifyNameActivity rename = (MUCModifyNameActivity) Device.next();
        ((EditText) rename.findViewById(R.id.edit_muc_name)).setText("项目组");
        rename.findViewById(R.id.right_title).performClick();
        Device.waitFor("the name saved", rename::isFinishing);
        Device.back();
        Device.waitFor("the new name on the details", () -> "项目组".equals(
                ((TextView) detail.findViewById(R.id.group_name)).getText().toString()));
        assertEquals("项目组", standIn.state.groupNames.get(group));

        detail.findViewById(R.id.qrcode).performClick();
        QRCodeShowAndShareActivity qr = (QRCodeShowAndShareActivity) Device.next();
        Device.waitFor("the QR code", () -> ((ImageView) qr.findViewById(R.id.photo_view)).getDrawable() != null);
        qr.finish();
        Device.back();

        tapCell(detail, -2);
        tapCell(detail, 1003L);
        Device.waitFor("王强 removed", () -> !standIn.state.groupMembers.get(group).contains(1003L));

        detail.findViewById(R.id.permanent).performClick();
        String hidden = detail.getString(R.string.set_permanent_success);
        Device.waitFor("the group off the list", () -> hidden.equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.leave).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor("the group left", detail::isFinishing);
        assertEquals(new HashSet<Long>(Arrays.asList(1002L)), standIn.state.groupMembers.get(group));
    }
}
