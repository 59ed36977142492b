package com.sankuai.xmpp.microapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xmpp.ChatActivity;
import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SeedLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ChatViewIds;
import unnamed.PimCalendarInfo;


/**
 * A schedule from the start against the stand-in: a colleague's schedule card received in a chat
 * opens its detail, which the schedule handler fetches from the calendar service and the screen
 * shows; the card's add button saves it to the phone's calendar (the device's calendar provider,
 * DeviceCalendar), and a second add asks before saving it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailActivityTest {

    @Test
    public void scheduleCardOpensItsDetailAndIsSavedToTheCalendar() throws Exception {
        SeedLogin.logIn("13800000001", "pass1001");
        try (PeerPhone lina = new PeerPhone(Device.standIn(), 1002)) {
            PimCalendarInfo card = new PimCalendarInfo();
            card.calendarId = 5001;
            card.summary = "季度总结会";
            card.location = "总部大楼 302 黄河";
            card.dtStart = 1797573600000L;
            card.dtEnd = 1797579000000L;
            card.trigger = "-P0DT0H15M0S";
            card.participant = "[\"张伟\",\"李娜\",\"王强\"]";
            card.remark = "各组汇报本季度进展";
            String uuid = lina.send(1001, 5, card.marshall());
            ChatActivity chat = PeerPhone.openChat(1002);
            Device.waitFor("the card", () -> PeerPhone.shows(chat, uuid));

            PeerPhone.tap(chat, uuid);
            ScheduleDetailActivity detail = (ScheduleDetailActivity) Device.next();
            TextView name = (TextView) detail.findViewById(R.id.schedule_detail_name);
            Device.waitFor("the schedule", () -> "季度总结会".contentEquals(name.getText()));
            assertEquals("总部大楼 302 黄河", ((TextView) detail.findViewById(R.id.schedule_detail_location)).getText().toString());
            assertEquals("张伟,李娜,王强", ((TextView) detail.findViewById(R.id.schedule_detail_attendees)).getText().toString());
            assertEquals("15 minutes before", ((TextView) detail.findViewById(R.id.schedule_detail_remind)).getText().toString());
            detail.finish();
            Device.back();

            // the card's add button: the event goes into the phone's calendar, with its reminder
            // and attendees
            View add = PeerPhone.bubble(chat, uuid).getRootView().findViewById(ChatViewIds.xmui_tv_chat_calendar_extra);
            add.performClick();
            Uri events = Uri.parse("content://com.android.calendar/events");
            Device.waitFor("the event saved", () -> count(events) == 1 && says(R.string.save_calendar_success_notice));
            try (Cursor event = RuntimeEnvironment.getApplication().getContentResolver().query(events, null, null, null, null)) {
                event.moveToFirst();
                assertEquals("季度总结会", event.getString(event.getColumnIndex("title")));
                assertEquals("总部大楼 302 黄河", event.getString(event.getColumnIndex("eventLocation")));
                assertEquals(1797573600000L, event.getLong(event.getColumnIndex("dtstart")));
                assertEquals(1797579000000L, event.getLong(event.getColumnIndex("dtend")));
            }
            try (Cursor reminder = RuntimeEnvironment.getApplication().getContentResolver().query(
                    Uri.parse("content://com.android.calendar/reminders"), null, null, null, null)) {
                reminder.moveToFirst();
                assertEquals(15, reminder.getInt(reminder.getColumnIndex("minutes")));
            }
            assertEquals(3, count(Uri.parse("content://com.android.calendar/attendees")));

            // a second add asks before saving it again
            add.performClick();
            Device.waitFor("the question", () -> says(R.string.calendar_duplicated));
        }
    }

    /** Whether the latest dialog shows the text of id. */
    private static boolean says(int id) {
        return ShadowAlertDialog.getLatestAlertDialog() != null && RuntimeEnvironment.getApplication().getString(id)
                .contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static int count(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
