package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.database.Cursor;
import android.net.Uri;

import com.sankuai.xmpp.db.DatabaseManager;
import com.sankuai.xmpp.db.ElephantProvider;
import com.sankuai.xmpp.db.OrgNodeContract;

import com.sankuai.xmpp.DxContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The org job: the org tree the server answers for one org is stored by the OrgCacheManager where
 * the org screen reads its children, and a newer answer replaces the older one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// A sandbox of its own: ElephantUris fixes the provider's authority on first use, so no other
// test may have touched it before the provider is up.
@LooperMode(LooperMode.Mode.LEGACY)
public class OrgCacheManagerTest {

    private static EmployeeNode employee(long uid, String name) {
        EmployeeNode node = new EmployeeNode();
        node.uid = uid;
        node.name = name;
        node.currentOrgId = "12";
        return node;
    }

    private static OrgNode org(String orgId, String name) {
        OrgNode node = new OrgNode();
        node.orgId = orgId;
        node.name = name;
        node.currentOrgId = "12";
        return node;
    }

    /** The children of org 12 as the org screen loads them: "type:id:name" each. */
    private static ArrayList<String> childrenOf12(Context context) {
        Cursor c = context.getContentResolver().query(
                Uri.withAppendedPath(OrgNodeContract.CONTENT_URI, "12"), null, null, null, null);
        ArrayList<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            int type = c.getInt(c.getColumnIndex("type"));
            String id = type == 0 ? c.getString(c.getColumnIndex("child_org_id"))
                    : String.valueOf(c.getLong(c.getColumnIndex("uid")));
            rows.add(type + ":" + id + ":" + c.getString(c.getColumnIndex("name")));
        }
        c.close();
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void orgTreeIsStoredForTheOrgScreenAndReplacedByANewerOne() {
        Context context = RuntimeEnvironment.getApplication();
        // As in the app, the provider is up before anything else runs.
        Robolectric.setupContentProvider(ElephantProvider.class, context.getPackageName());
        // The device is offline: nothing reaches a network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Nor are there native libraries: the device counts as one the meeting engine skips.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86_64"});
        new DxContext().init(context);
        DatabaseManager.getInstance(context).switchAccount(4242L, 0);
        OrgCacheManager orgs = new OrgCacheManager(context, new MainThreadEventBus(),
                new AsyncEventBus(), new SdkManager(context));

        orgs.saveOrgTree(Arrays.asList(employee(7L, "Ann"), employee(8L, "Bob")),
                Arrays.asList(org("13", "Sales")), "12");
        assertEquals(Arrays.asList("0:13:Sales", "1:7:Ann", "1:8:Bob"), childrenOf12(context));

        orgs.saveOrgTree(Arrays.asList(employee(8L, "Bob")), new ArrayList<OrgNode>(), "12");
        assertEquals(Arrays.asList("1:8:Bob"), childrenOf12(context));
    }
}
