package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.MessageHelperTest;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SeedLogin;
import com.sankuai.xmpp.conferenceroom.BorrowConferenceResultActivity;
import com.sankuai.xmpp.conferenceroom.BorrowConferenceRoomActivity;
import com.sankuai.xmpp.conferenceroom.BorrowConferenceRoomRecordActivity;
import com.sankuai.xmpp.conferenceroom.ConferenceProxyActivity;
import com.sankuai.xmpp.conferenceroom.ConferenceRoomActivity;
import com.sankuai.xmpp.conferenceroom.FindConferenceRoomListActivity;
import com.sankuai.xmpp.conferenceroom.OrderConferenceRoomActivity;
import com.sankuai.xmpp.conferenceroom.OrderConferenceRoomResultActivity;
import com.sankuai.xmpp.microapp.MicroAppListFragment;
import com.sankuai.xmpp.roommanager.BookRoomActivity;
import com.sankuai.xmpp.roommanager.MyBookRoomActivity;
import com.sankuai.xmpp.views.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;

import standin.StandIn;


/**
 * Conference rooms from the start against the stand-in: the apps tab opens the conference room
 * micro app, whose home lists the stand-in's building; its search lists the free rooms, the order
 * screen books one for an hour (subject and times as the user picks them), and a slot that meets
 * it is refused with the server's message; my bookings (its own micro app) shows the booking and
 * cancels it; a room's own page (its uri) shows its day's free slots, not a booking's creator;
 * opened during a meeting just begun, it books a free period of another day; a search for a later
 * day shows that day in the list's calendar, also when the phone turns.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceRoomJobsTest {

    @Test
    public void roomIsFoundBookedSeenInMyBookingsAndCancelled() throws Exception {
        // the device's clock reads mid-morning: rooms are lent until the evening
        int offset = Math.max(-12, 10 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY));
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        MainActivity main = SeedLogin.logIn("13800000001", "pass1001");
        openApp(main, "会议室");
        assertTrue(Device.next() instanceof ConferenceProxyActivity);
        ConferenceRoomActivity home = (ConferenceRoomActivity) Device.next();
        TextView building = (TextView) home.findViewById(R.id.activity_meeting_room_detail_selected_building_text_view);
        Device.waitFor("the buildings", () -> "总部大楼".contentEquals(building.getText()));

        // the search: the rooms of the building free from now on
        home.findViewById(R.id.activity_meeting_rooom_detail_find_meeting_room_btn).performClick();
        FindConferenceRoomListActivity found = (FindConferenceRoomListActivity) Device.next();
        ListView rooms = (ListView) found.findViewById(R.id.room_list);
        Device.waitFor("the free rooms", () -> row(rooms, "302 黄河") >= 0);
        assertTrue(!found.findViewById(R.id.error_page_btn).isShown());

        // a borrow from the search: the form's bar shows its title, and its back button closes it
        found.findViewById(R.id.controlpannel).performClick();
        Activity form = Device.next();
        MessageHelperTest.assertTitle(form, R.string.borrow_conference_room_title);
        assertTrue(form.findViewById(R.id.title_bar_back).isShown());
        form.findViewById(R.id.title_bar_back).performClick();
        assertTrue(Device.back() == found);

        // the borrow: its last hour of the day, borrowed and seen in the borrow record
        found.findViewById(R.id.controlpannel).performClick();
        BorrowConferenceRoomActivity borrow = (BorrowConferenceRoomActivity) Device.next();
        Device.waitFor("the building", () -> "总部大楼".contentEquals(
                ((TextView) borrow.findViewById(R.id.screen_building_text)).getText()));
        borrow.findViewById(R.id.screen_hour_layout).performClick();
        Dialog hours = ShadowDialog.getLatestDialog();
        WheelView hour = (WheelView) hours.findViewById(R.id.time);
        for (int i = 1; hour.getSelected() == i - 1; i++) {
            hour.setDefault(i);
        }
        String borrowed = hour.getSelectedText();
        hours.findViewById(R.id.confirm_button).performClick();
        borrow.findViewById(R.id.search_button).performClick();
        Device.waitFor("the borrow", () -> shadowOf(borrow).peekNextStartedActivity() != null);
        assertTrue(Device.next() instanceof BorrowConferenceResultActivity);
        home.findViewById(R.id.activity_meeting_room_detail_borrowed_room).performClick();
        BorrowConferenceRoomRecordActivity record = (BorrowConferenceRoomRecordActivity) Device.next();
        ListView borrows = (ListView) record.findViewById(R.id.listview);
        Device.waitFor("the borrow record", () -> borrows.getAdapter().getCount() == 1);
        assertTrue(!record.findViewById(R.id.network_error_retry_btn).isShown());
        android.view.View borrowRow = borrows.getAdapter().getView(0, null, borrows);
        assertEquals("总部大楼", ((TextView) borrowRow.findViewById(R.id.item_title)).getText().toString());
        assertTrue(((TextView) borrowRow.findViewById(R.id.peopleNumber)).getText().toString().endsWith(" " + borrowed));

        // the room's one free period opens the order screen: an afternoon hour, refused without a
        // subject; a subject, confirmed
        rooms.performItemClick(rooms.getAdapter().getView(row(rooms, "302 黄河"), null, rooms),
                row(rooms, "302 黄河"), 0);
        OrderConferenceRoomActivity order = (OrderConferenceRoomActivity) Device.next();
        assertEquals("张伟(zhangwei)研发部", ((TextView) order.findViewById(R.id.booker)).getText().toString());
        pickTime(order, "14:00", "15:00");
        order.findViewById(R.id.confirm).performClick();
        assertEquals(order.getString(R.string.input_theme), ShadowToast.getTextOfLatestToast());
        order.findViewById(R.id.theme).performClick();
        Dialog subject = ShadowDialog.getLatestDialog();
        ((EditText) subject.findViewById(R.id.themeContent)).setText("周会");
        subject.findViewById(R.id.ok).performClick();
        order.findViewById(R.id.confirm).performClick();
        Device.waitFor("the booking", () -> order.findViewById(R.id.confirm).isEnabled());
        Activity done = Device.next();
        assertTrue(done instanceof OrderConferenceRoomResultActivity);

        // back on the order screen, a slot that meets it: the server refuses it and says why
        done.onBackPressed();
        Device.back();
        pickTime(order, "14:30", "15:30");
        order.findViewById(R.id.confirm).performClick();
        Device.waitFor("the refusal", () -> order.findViewById(R.id.confirm).isEnabled());
        assertEquals("302 黄河 该时段已被张伟预订", ShadowToast.getTextOfLatestToast());

        openApp(main, "我的预订");
        assertTrue(Device.next() instanceof ConferenceProxyActivity);
        MyBookRoomActivity mine = (MyBookRoomActivity) Device.next();
        ListView list = (ListView) mine.findViewById(R.id.list);
        Device.waitFor("my booking", () -> list.getAdapter().getCount() == 1);
        assertTrue(!mine.findViewById(R.id.emptyText).isShown());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("302 黄河", ((TextView) row.findViewById(R.id.roommanager_roomname)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.roommanager_bookingtime)).getText().toString().endsWith(" 14:00-15:00"));
        assertEquals("周会", ((TextView) row.findViewById(R.id.roommanager_bookingmsg)).getText().toString());
        row.findViewById(R.id.roommanager_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.roommanager_action_cancel).performClick();
        Device.waitFor("the booking cancelled", () -> list.getAdapter().getCount() == 0);
        assertTrue(mine.findViewById(R.id.emptyText).isShown());

        // a room's own page, opened by its uri: the room's day comes from the stand-in
        main.startActivity(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("imapp://www.company.example/roommanager/room?roomId=302")));
        BookRoomActivity roomPage = (BookRoomActivity) Device.next();
        Device.waitFor("the room's day", () -> roomPage.findViewById(R.id.linearLayout_details_container)
                .getVisibility() == android.view.View.VISIBLE);
        assertTrue(roomPage.findViewById(R.id.listView_free_time_slots).isShown()
                && !roomPage.findViewById(R.id.textview_room_creator).isShown());

        // a search three days on: the list's calendar strip scrolls to that day, and keeps it
        // there when the phone turns
        home.findViewById(R.id.activity_meeting_room_detail_meeting_date_chooser_text_view).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        WheelView day = (WheelView) dates.findViewById(R.id.wheel_view);
        float rows = 3 * 40 * day.getResources().getDisplayMetrics().density;
        day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200 - rows, 0));
        dates.findViewById(R.id.dialog_commit).performClick();
        home.findViewById(R.id.activity_meeting_rooom_detail_find_meeting_room_btn).performClick();
        Activity later = Device.next();
        int at = 3 * later.getResources().getDimensionPixelOffset(R.dimen.day_width);
        android.view.View strip = later.findViewById(R.id.weekcalender);
        Device.waitFor("the strip at that day", () -> scrolledTo(strip) == at);
        android.view.View turned = Device.turn().findViewById(R.id.weekcalender);
        long settled = System.currentTimeMillis() + 1500;
        Device.waitFor("the turned strip settled", () -> System.currentTimeMillis() > settled);
        assertEquals(at, scrolledTo(turned));
    }

    /**
     * A room's page opened five minutes into a meeting there: its button waits for the meeting's
     * first ten minutes; another day picked in the calendar lists that day's free periods, and the
     * button books the chosen one.
     */
    @Test
    public void roomPageInAMeetingJustBegunBooksAnotherDay() throws Exception {
        int offset = Math.max(-12, 10 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY));
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        StandIn standIn = Device.standIn();
        MainActivity main = SeedLogin.logIn("13800000002", "pass1002");
        long now = System.currentTimeMillis();
        HttpURLConnection c = (HttpURLConnection) new URL(standIn.baseUrl()
                + "/application/api/v2/conference/room/book?roomId=301&title=%E5%91%A8%E4%BC%9A&startTime="
                + (now - 5 * 60 * 1000) + "&endTime=" + (now + 55 * 60 * 1000)).openConnection();
        c.setRequestProperty("u", "1002");
        c.setRequestProperty("ck", standIn.state.account(1002L).xsid);
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();

        main.startActivity(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("imapp://www.company.example/roommanager/room?roomId=301")));
        BookRoomActivity roomPage = (BookRoomActivity) Device.next();
        android.view.View book = roomPage.findViewById(R.id.button_begin_book);
        Device.waitFor("the meeting shown", () -> roomPage.findViewById(R.id.textview_room_creator).isShown());
        assertTrue(!book.isEnabled());

        // tomorrow, in the calendar
        android.view.ViewGroup days = (android.view.ViewGroup) ((android.view.ViewGroup)
                roomPage.findViewById(R.id.calendarview_container)).getChildAt(0);
        days.getChildAt(1).performClick();
        ListView slots = (ListView) roomPage.findViewById(R.id.listView_free_time_slots);
        Device.waitFor("tomorrow's free periods", () -> slots.isShown() && slots.getAdapter() != null
                && slots.getAdapter().getCount() > 0 && book.isShown());
        assertTrue(book.isEnabled());
        book.performClick();
        Activity form = Device.next();
        assertTrue(form instanceof BookRoomActivity && form.getIntent().getBooleanExtra("key_edit", false));
    }

    /** Turns the order screen's time wheels to the start and the end shown and confirms them. */
    private static void pickTime(OrderConferenceRoomActivity order, String start, String end) {
        order.findViewById(R.id.time_layout).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        turn((WheelView) time.findViewById(R.id.starTime), start);
        turn((WheelView) time.findViewById(R.id.endTime), end);
        time.findViewById(R.id.ok).performClick();
    }

    private static void turn(WheelView wheel, String text) {
        for (int i = 0; !text.equals(wheel.getSelectedText()); i++) {
            assertTrue(text, i < 100);
            wheel.setDefault(i);
        }
    }

    /** Where the view is scrolled to once its screen draws a frame, which moves a smooth scroll on. */
    private static int scrolledTo(android.view.View view) {
        android.view.View screen = view.getRootView();
        screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(),
                screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        return view.getScrollX();
    }

    /** The position of the list's row that shows text; -1 when none does. */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (MeetingRoomJobsTest.find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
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

}
