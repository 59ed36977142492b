package com.sankuai.xmpp.microapp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SeedLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * A schedule from the start against the stand-in: a received calendar's sender tapped in the chat
 * opens its detail, which the schedule handler fetches from the calendar service and the screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailActivityTest {

    @Test
    public void scheduleDetailIsFetchedAndShown() throws Exception {
        SeedLogin.logIn("13800000001", "pass1001");
        Application app = RuntimeEnvironment.getApplication();
        // what the calendar message's avatar tap starts (CalendarMessageFragment.onAvatarClick)
        app.startActivity(new Intent(app, ScheduleDetailActivity.class).putExtra("calendarId", 5001L)
                .putExtra("uid", 1002L).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ScheduleDetailActivity detail = (ScheduleDetailActivity) Device.next();
        TextView name = (TextView) detail.findViewById(R.id.schedule_detail_name);
        Device.waitFor("the schedule", () -> "季度总结会".contentEquals(name.getText()));
        assertEquals("总部大楼 302 黄河", ((TextView) detail.findViewById(R.id.schedule_detail_location)).getText().toString());
        assertEquals("张伟,李娜,王强", ((TextView) detail.findViewById(R.id.schedule_detail_attendees)).getText().toString());
    }
}
