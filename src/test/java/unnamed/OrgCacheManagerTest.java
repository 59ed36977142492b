package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.NetworkTypeNameShadow;
import com.sankuai.xmpp.ProfileActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.db.OrgNodeContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import roboguice.RoboGuice;

/**
 * The contacts job from the start: the roster shows the user's contacts, the org tree is walked
 * down from the top as the org screen asks for it, each level stored where the screen reads its
 * children (the org's leader marked), and a colleague's profile opens with the name the server
 * gives and, in the same company, the details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTypeNameShadow.class, qualifiers = "w360dp-h640dp")
public class OrgCacheManagerTest {

    /** The children of an org as the org screen loads them: "type:id:name:role" each. */
    private static List<String> childrenOf(String orgId) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(OrgNodeContract.CONTENT_URI, orgId), null, null, null, null);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            int type = c.getInt(c.getColumnIndex("type"));
            String id = type == 0 ? c.getString(c.getColumnIndex("child_org_id"))
                    : String.valueOf(c.getLong(c.getColumnIndex("uid")));
            rows.add(type + ":" + id + ":" + c.getString(c.getColumnIndex("name")) + ":"
                    + c.getInt(c.getColumnIndex("role")));
        }
        c.close();
        Collections.sort(rows);
        return rows;
    }

    private static void walk(String orgId, List<String> expected) throws Exception {
        OrgQuery query = new OrgQuery();
        query.org = new OrgNode();
        query.org.orgId = orgId;
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(AsyncEventBus.class).post(query);
        Device.waitFor("org " + orgId, () -> childrenOf(orgId.isEmpty() ? "-1" : orgId).equals(expected));
    }

    @Test
    public void orgTreeIsWalkedAndAProfileOpens() throws Exception {
        MucControllerTest.loggedIn(1001);
        Application app = RuntimeEnvironment.getApplication();

        // The contacts tab's roster, as the server keeps it for the user.
        final List<String> roster = new ArrayList<String>();
        RoboGuice.getInjector(app).getInstance(MainThreadEventBus.class).register(new Object() {
            @Subscribe
            public void onRoster(RosterListEvent event) {
                roster.clear();
                for (ContactItem c : event.items) {
                    roster.add(c.id + ":" + c.name);
                }
                Collections.sort(roster);
            }
        });
        RoboGuice.getInjector(app).getInstance(AsyncEventBus.class).post(new RosterRequestEvent());
        Device.waitFor("the roster", () -> roster.equals(Arrays.asList("1002:李娜", "1003:王强")));

        walk("", Arrays.asList("0:1:示例科技:0"));
        walk("1", Arrays.asList("0:11:研发部:0", "0:12:行政部:0"));
        walk("11", Arrays.asList("1:1001:张伟:0", "1:1002:李娜:1"));

        // A colleague's profile, opened from the org screen: once the own user info is stored.
        VcardManager vcards = RoboGuice.getInjector(app).getInstance(VcardManager.class);
        Device.waitFor("the own user info", () -> vcards.getContact(new VcardId(1001L, VcardType.UTYPE)) != null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("uid", 1002L)).setup().get();
        Device.waitFor("the profile", () -> "李娜".equals(((TextView) profile.findViewById(R.id.name)).getText().toString()));
        assertEquals(false, profile.isFinishing());
        // A colleague of the same company: the details show.
        assertEquals(android.view.View.VISIBLE, profile.findViewById(R.id.profile_panel_item_2).getVisibility());
    }
}
