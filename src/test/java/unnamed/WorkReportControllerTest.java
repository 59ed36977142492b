package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.sankuai.xmpp.ChatActivity;
import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.EditWorkReportAcivity;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SeedLogin;
import com.sankuai.xmpp.WorkReportProfileActivity;
import com.sankuai.xmpp.workreportmanager.WorkReportListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.StandIn;


/**
 * Work reports from the start against the stand-in: the work report micro app's uri opens the
 * list, a day report is written from it and is found in the list when it opens again; a
 * colleague's report, received in a chat as its card, opens its profile from the card's link; a
 * report with nothing in it is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkReportControllerTest {
    static final String LIST_URI = "imapp://www.company.example/workreport/list";

    @Test
    public void writtenDayReportIsFoundInTheList() throws Exception {
        SeedLogin.logIn("13800000001", "pass1001");
        WorkReportListActivity list = openList();
        tap(list.findViewById(R.id.more));
        EditWorkReportAcivity edit = (EditWorkReportAcivity) Device.next();
        ((EditText) edit.findViewById(R.id.editworkreporttitle)).setText("写完了会议室的测试");
        ((EditText) edit.findViewById(R.id.editworkreportcontent)).setText("明天合并");
        edit.findViewById(R.id.xm_sdk_footer_btn_back).performClick();
        Device.waitFor("the report saved", edit::isFinishing);

        WorkReportListActivity again = openList();
        ListView reports = (ListView) again.findViewById(R.id.report_list);
        Device.waitFor("the report listed", () -> reports.getAdapter().getCount() > 1);
        WorkReportRecord first = (WorkReportRecord) reports.getAdapter().getItem(0);
        assertEquals("写完了会议室的测试", first.work);
        assertEquals("明天合并", first.plan);
        assertEquals(1001L, first.uid);
        assertEquals(1, first.type);
    }

    @Test
    public void receivedReportOpensFromItsCard() throws Exception {
        SeedLogin.logIn("13800000003", "pass1003");
        StandIn standIn = Device.standIn();
        try (PeerPhone liu = new PeerPhone(standIn, 1004)) {
            // a colleague's day report, written on her phone and sent as its card
            HttpURLConnection c = (HttpURLConnection) new URL(standIn.baseUrl() + "/report/addDayReport").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("u", "1004");
            c.setRequestProperty("ck", standIn.state.account(1004).xsid);
            c.getOutputStream().write(("work=" + URLEncoder.encode("评审了借用流程", "UTF-8")).getBytes(StandardCharsets.UTF_8));
            String rid = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data").get("rid").getAsString();
            PimCustomInfo card = new PimCustomInfo();
            card.templateName = "日报";
            card.contentTitle = "刘洋 日报";
            card.content = "评审了借用流程";
            card.linkName = "查看详情";
            card.link = "imapp://www.company.example/workreport/profile?id=" + rid + "&type=1";
            String uuid = liu.send(1003, 13, card.marshall());

            ChatActivity chat = PeerPhone.openChat(1004);
            Device.waitFor("the card", () -> PeerPhone.shows(chat, uuid));
            tap(MeetingRoomJobsTest.find(PeerPhone.bubble(chat, uuid).getRootView(), "查看详情"));
            WorkReportProfileActivity profile = (WorkReportProfileActivity) Device.next();
            TextView work = (TextView) profile.findViewById(R.id.report_txt_work);
            Device.waitFor("the report's profile", () -> "评审了借用流程".contentEquals(work.getText()));
        }
    }

    @Test
    public void emptyReportIsRefused() throws Exception {
        SeedLogin.logIn("13800000002", "pass1002");
        tap(openList().findViewById(R.id.more));
        EditWorkReportAcivity edit = (EditWorkReportAcivity) Device.next();
        ((EditText) edit.findViewById(R.id.editworkreporttitle)).setText("  ");
        edit.findViewById(R.id.xm_sdk_footer_btn_back).performClick();
        Device.run();
        assertEquals(edit.getString(R.string.edit_work_report_day_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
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
