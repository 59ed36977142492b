package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SeedLogin;
import com.sankuai.xmpp.conferenceroom.ConferenceProxyActivity;
import com.sankuai.xmpp.conferenceroom.ConferenceRoomActivity;
import com.sankuai.xmpp.microapp.MicroAppListFragment;
import com.sankuai.xmpp.roommanager.BookRoomActivity;
import com.sankuai.xmpp.roommanager.MyBookRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Conference rooms from the start against the stand-in: the apps tab opens the conference room
 * micro app, whose home lists the stand-in's building; a free room is found and booked for
 * tomorrow, and a slot that meets it is refused with the server's message; my bookings (its own
 * micro app) shows the booking and cancels it; a room's own page (its uri) shows its day.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceRoomJobsTest {

    /** What the conference screens receive on the UI bus. */
    public static class Screen {
        final List<Object> results = new ArrayList<Object>();

        @Subscribe
        public void onRooms(RoomListRequest result) {
            results.add(result);
        }

        @Subscribe
        public void onBooked(CancelRequest result) {
            results.add(result);
        }
    }

    @Test
    public void roomIsFoundBookedSeenInMyBookingsAndCancelled() throws Exception {
        MainActivity main = SeedLogin.logIn("13800000001", "pass1001");
        openApp(main, "会议室");
        assertTrue(Device.next() instanceof ConferenceProxyActivity);
        ConferenceRoomActivity home = (ConferenceRoomActivity) Device.next();
        TextView building = (TextView) home.findViewById(R.id.activity_meeting_room_detail_selected_building_text_view);
        Device.waitFor("the buildings", () -> "总部大楼".contentEquals(building.getText()));

        // the room search and the booking, as the find and order screens post them
        Screen screen = new Screen();
        RoboGuice.getInjector(home).getInstance(MainThreadEventBus.class).register(screen);
        AsyncEventBus backgroundBus = RoboGuice.getInjector(home).getInstance(AsyncEventBus.class);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        BookingSlot find = new BookingSlot();
        find.roomId = "zhangwei@company.example";
        find.roomName = "1";
        find.date = tomorrow.getTime();
        find.timeRange = new android.util.Pair<Integer, Integer>(10, 30);
        backgroundBus.post(find);
        RoomListRequest found = (RoomListRequest) await(screen, 1);
        assertEquals(ResultStatus.SUCCESS, found.status);
        assertEquals(1, found.rooms.size());
        RoomListItem room = found.rooms.get(0);
        assertEquals("302 黄河", room.roomName);
        TimeSlot free = room.freeTimeList.get(0);

        EntryRecord order = new EntryRecord();
        order.roomId = "zhangwei@company.example";
        order.title = room.roomId;
        order.userName = "周会";
        order.startTime = free.startTime + 2 * 3600000L;
        order.endTime = order.startTime + 3600000L;
        backgroundBus.post(order);
        assertEquals(ResultStatus.SUCCESS, ((CancelRequest) await(screen, 2)).status);

        // a slot that meets it: the server refuses it and says why
        EntryRecord again = new EntryRecord();
        again.roomId = "zhangwei@company.example";
        again.title = room.roomId;
        again.userName = "评审";
        again.startTime = order.startTime + 1800000L;
        again.endTime = order.endTime + 1800000L;
        backgroundBus.post(again);
        CancelRequest refused = (CancelRequest) await(screen, 3);
        assertEquals(ResultStatus.ERROR, refused.status);
        assertEquals("302 黄河 该时段已被张伟预订", refused.entryId);

        openApp(main, "我的预订");
        assertTrue(Device.next() instanceof ConferenceProxyActivity);
        MyBookRoomActivity mine = (MyBookRoomActivity) Device.next();
        ListView list = (ListView) mine.findViewById(R.id.list);
        Device.waitFor("my booking", () -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("302 黄河", ((TextView) row.findViewById(R.id.roommanager_roomname)).getText().toString());
        row.findViewById(R.id.roommanager_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.roommanager_action_cancel).performClick();
        Device.waitFor("the booking cancelled", () -> list.getAdapter().getCount() == 0);

        // a room's own page, opened by its uri: the room's day comes from the stand-in
        main.startActivity(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("imapp://www.company.example/roommanager/room?roomId=" + room.roomId)));
        BookRoomActivity roomPage = (BookRoomActivity) Device.next();
        Device.waitFor("the room's day", () -> roomPage.findViewById(R.id.linearLayout_details_container)
                .getVisibility() == android.view.View.VISIBLE);
    }

    /** Taps the app of that name on the apps tab, once the user's apps have come in. */
    private static void openApp(MainActivity main, String name) throws Exception {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        Device.run();
        MicroAppListFragment apps = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MicroAppListFragment) {
                apps = (MicroAppListFragment) f;
            }
        }
        GridView grid = (GridView) apps.getView().findViewById(R.id.gridview);
        int[] at = {-1};
        Device.waitFor("the app " + name, () -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (name.equals(((MicroAppItem) grid.getAdapter().getItem(i)).name)) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        grid.performItemClick(grid.getAdapter().getView(at[0], null, grid), at[0], 0);
        Intent opened = shadowOf(main).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(DxContext.getInstance().getUid(), opened.getLongExtra("uid", 0));
    }

    private static Object await(Screen screen, int count) throws InterruptedException {
        Device.waitFor("answer " + count, () -> screen.results.size() >= count);
        return screen.results.get(count - 1);
    }
}
