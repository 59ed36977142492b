package com.sankuai.xmpp.microapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SeedLogin;
import com.sankuai.xmpp.WebViewActivity;
import com.sankuai.xmpp.workreportmanager.WorkReportListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;
import unnamed.MicroAppItem;

/**
 * Micro apps from the start against the stand-in: the apps tab lists the user's apps; the centre
 * (the tab's +) adds the work report app, which then shows on the tab and opens the report list;
 * an app that needs access is not added but asks for it; a web app opens in the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroAppListFragmentTest {

    @Test
    public void appAddedFromTheCentreOpensFromTheAppsTab() throws Exception {
        StandIn standIn = Device.standIn();
        MainActivity main = SeedLogin.logIn("13800000003", "pass1003");
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        Device.run();
        MicroAppListFragment apps = appsTab(main);
        GridView grid = (GridView) apps.getView().findViewById(R.id.gridview);
        Device.waitFor("the user's apps", () -> position(grid, "公司主页") >= 0);
        assertTrue(position(grid, "工作汇报") < 0);

        apps.getView().findViewById(R.id.image_right).performClick();
        MicroAppCenterActivity centre = (MicroAppCenterActivity) Device.next();
        ListView market = (ListView) centre.findViewById(R.id.list);
        Device.waitFor("the market", () -> row(market, "财务报销") != null);
        row(market, "财务报销").findViewById(R.id.app_action).performClick();
        Device.waitFor("access asked for", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        row(market, "工作汇报").findViewById(R.id.app_action).performClick();
        centre.onBackPressed();
        assertTrue(Device.back() instanceof MainActivity);
        Device.waitFor("the app added", () -> position(grid, "工作汇报") >= 0);
        assertTrue(position(grid, "财务报销") < 0);

        int at = position(grid, "工作汇报");
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, 0);
        assertTrue(Device.next() instanceof WorkReportListActivity);

        at = position(grid, "公司主页");
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, 0);
        WebViewActivity web = (WebViewActivity) Device.next();
        assertEquals(standIn.baseUrl() + "/web/home.html", web.getIntent().getStringExtra("link_url"));

        // a link from another app opens the web app at the page that it names
        String page = standIn.baseUrl() + "/web/news.html";
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mtdaxiang://www.company.example/microapp?appId=3001&openUrl=" + Uri.encode(page)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        MicroAppProxyActivity proxy = (MicroAppProxyActivity) Device.next();
        Device.waitFor("the app opened", () -> shadowOf(proxy).peekNextStartedActivity() != null);
        assertEquals(page, ((WebViewActivity) Device.next()).getIntent().getStringExtra("link_url"));
    }

    private static MicroAppListFragment appsTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MicroAppListFragment) {
                return (MicroAppListFragment) f;
            }
        }
        throw new AssertionError("no apps tab");
    }

    private static int position(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            MicroAppItem app = (MicroAppItem) grid.getAdapter().getItem(i);
            if (app != null && name.equals(app.name)) {
                return i;
            }
        }
        return -1;
    }

    /** The market's row that shows the app's name, as the list draws it. */
    private static View row(ListView market, String name) {
        for (int i = 0; i < market.getAdapter().getCount(); i++) {
            View row = market.getAdapter().getView(i, null, market);
            if (name.contentEquals(((TextView) row.findViewById(R.id.app_name)).getText())) {
                return row;
            }
        }
        return null;
    }
}
