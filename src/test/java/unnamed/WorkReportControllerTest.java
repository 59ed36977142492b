package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.ChatActivity;
import com.sankuai.xmpp.ChatActivityTest;
import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.EditWorkReportAcivity;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SeedLogin;
import com.sankuai.xmpp.SelectPeersActivity;
import com.sankuai.xmpp.WorkReportProfileActivity;
import com.sankuai.xmpp.workreportmanager.WorkReportListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;


/**
 * Work reports from the start against the stand-in: the work report micro app's uri opens the
 * list, a day report is written from it, sent from the success screen to a colleague and found in
 * the list when it opens again; the colleague, on his phone, opens its profile from the card in the
 * chat that he opens from the list; a report with nothing in it is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkReportControllerTest {
    static final String LIST_URI = "imapp://www.company.example/workreport/list";

    @Test
    public void dayReportWrittenAndSentOpensFromItsCardAtTheColleague() throws Exception {
        StandIn standIn = Device.standIn();
        SeedLogin.logIn("13800000002", "pass1002");
        WorkReportListActivity list = openList();
        tap(list.findViewById(R.id.more));
        EditWorkReportAcivity edit = (EditWorkReportAcivity) Device.next();
        ((EditText) edit.findViewById(R.id.editworkreporttitle)).setText("写完了会议室的测试");
        ((EditText) edit.findViewById(R.id.editworkreportcontent)).setText("明天合并");
        edit.findViewById(R.id.xm_sdk_footer_btn_back).performClick();
        Device.waitFor("the report saved", edit::isFinishing);

        // sent from the success screen to 刘洋
        Device.next().findViewById(R.id.editworkreportsuccesssend).performClick();
        SelectPeersActivity select = (SelectPeersActivity) Device.next();
        select.getSelectedUids().add(1004L);
        select.onPeerChecked(1004L);
        select.findViewById(R.id.right_title).performClick();
        ChatActivity sent = (ChatActivity) Device.next();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && sent.getString(R.string.chatshare).equals(String.valueOf(shadowOf(d).getTitle()))) {
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        Device.waitFor("the card taken", () -> card(sent) != null && card(sent).getState() == MessageState.STATE_ACK);

        WorkReportListActivity again = openList();
        ListView reports = (ListView) again.findViewById(R.id.report_list);
        Device.waitFor("the report listed", () -> reports.getAdapter().getCount() > 1);
        WorkReportRecord first = (WorkReportRecord) reports.getAdapter().getItem(0);
        assertEquals("写完了会议室的测试", first.work);
        assertEquals("明天合并", first.plan);
        assertEquals(1002L, first.uid);
        assertEquals(1, first.type);
        // 李娜 taps her row: the report's page shows its text
        shadowOf(reports).performItemClick(0);
        View own = Device.next().findViewById(R.id.report_txt_work);
        Device.waitFor("her report shown", own::isShown);

        // 刘洋, on his phone, opens the chat from the list and taps the card
        PeerPhone.logOff(standIn, 1002L);
        ListView chats = (ListView) PeerPhone.startLoggedIn(standIn, 1004L).findViewById(android.R.id.list);
        ChatActivity chat = ChatActivityTest.openFromList(chats, 1002L);
        Device.waitFor("the card", () -> card(chat) != null);
        tap(MeetingRoomJobsTest.find(PeerPhone.bubble(chat, card(chat).getUuid()).getRootView(), "查看详情"));
        WorkReportProfileActivity profile = (WorkReportProfileActivity) Device.next();
        TextView work = (TextView) profile.findViewById(R.id.report_txt_work);
        Device.waitFor("the report's profile", () -> "写完了会议室的测试".contentEquals(work.getText()) && work.isShown());
    }

    @Test
    public void emptyReportIsRefused() throws Exception {
        SeedLogin.logIn("13800000001", "pass1001");
        tap(openList().findViewById(R.id.more));
        EditWorkReportAcivity edit = (EditWorkReportAcivity) Device.next();
        ((EditText) edit.findViewById(R.id.editworkreporttitle)).setText("  ");
        edit.findViewById(R.id.xm_sdk_footer_btn_back).performClick();
        Device.run();
        assertEquals(edit.getString(R.string.edit_work_report_day_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
    }

    /** The report's card in the chat, or null. */
    private static ChatMessage card(ChatActivity chat) {
        for (ChatMessage m : chat.getMessageListFragment().getMessageAdapter().getMessages()) {
            if (m.getBody() instanceof RichTextBody) {
                return m;
            }
        }
        return null;
    }

    /** A tap on a view: its nearest clickable ancestor takes it, as on a device. */
    static void tap(View v) {
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Device.run();
    }

    /** The work report micro app, opened as the apps tab opens a native app: a VIEW of its uri. */
    private static WorkReportListActivity openList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LIST_URI))
                .putExtra("uid", DxContext.getInstance().getUid()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity list = Device.next();
        assertTrue(list instanceof WorkReportListActivity);
        return (WorkReportListActivity) list;
    }
}
