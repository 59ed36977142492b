package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The roster job of the user-info module: a buddy list result is stored in the account's roster
 * table and the full stored roster reaches the listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UInfoManagerTest {

    private static RosterItem buddy(long uid, String nick) {
        RosterItem item = new RosterItem();
        item.uid = uid;
        item.nick = nick;
        item.status = RosterStatus.NORMAL;
        return item;
    }

    /** Collects the rosters that the manager reports. */
    private static class RosterCallback implements UInfoCallback {
        final List<ArrayList<RosterItem>> rosters = new ArrayList<ArrayList<RosterItem>>();
        CountDownLatch latch;

        RosterCallback(int expected) {
            latch = new CountDownLatch(expected);
        }

        @Override public void onRosterList(int code, ArrayList<RosterItem> items) {
            rosters.add(items);
            latch.countDown();
        }
        @Override public void onStringValues(int code, String attr, String detail, String value) { }
        @Override public void onKeyList(int code, ArrayList<UConfigItem> items) { }
        @Override public void onKeyListResult(int code, ArrayList<UConfigItem> items) { }
        @Override public void onLongValue(int code, long uid) { }
        @Override public void onLongUpdate(int code, long uid) { }
        @Override public void onUInfoMap(int code, HashMap<Long, UInfoItem> infos) { }
        @Override public void onUInfoUpdated(int code, long uid, UInfoItem info) { }
        @Override public void onCode(int code) { }
        @Override public void onRosterItem(int code, RosterItem item) { }
        @Override public void onParamMap(int code, Map<String, Object> params) { }
        @Override public void onUInfoList(String key, List<UInfoItem> items) { }
    }

    @Test
    public void buddyListResultFillsRosterAndDropsDeletedBuddies() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device is offline: nothing reaches a network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        UInfoEntry entry = UInfoEntry.getInstance(new LoginManager2((short) 1, 1, context));
        UInfoManager manager = new UInfoManager(entry);
        manager.init(4242L, (short) 1);

        RosterCallback first = new RosterCallback(1);
        manager.addListener(first);
        manager.onBuddyListRes(0, "v1", new ArrayList<RosterItem>(Arrays.asList(buddy(7, "Ann"), buddy(8, "Bob"))), null);
        assertTrue(first.latch.await(10, TimeUnit.SECONDS));
        assertEquals(2, first.rosters.get(0).size());
        assertEquals("Ann", manager.getBuddy(7).nick);

        first.latch = new CountDownLatch(1);
        manager.onBuddyListRes(0, "v2", null, new ArrayList<Long>(Arrays.asList(7L)));
        assertTrue(first.latch.await(10, TimeUnit.SECONDS));
        ArrayList<RosterItem> roster = first.rosters.get(1);
        assertEquals(1, roster.size());
        assertEquals(8L, roster.get(0).uid);
        assertNull(manager.getBuddy(7));
    }
}
