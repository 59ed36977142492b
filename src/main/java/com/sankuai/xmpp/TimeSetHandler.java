/*
 * Applies a picked time to the activity's shared startTime and endTime, then refreshes the end
 * date and both time buttons. A new start keeps the previous duration, and a new end that falls
 * before the start moves to the next day.
 */
package com.sankuai.xmpp;

import android.app.TimePickerDialog;
import android.text.format.Time;
import android.view.View;
import android.widget.TimePicker;

class TimeSetHandler implements TimePickerDialog.OnTimeSetListener {

    private View view;
    final CalendarActivity activity;

    TimeSetHandler(CalendarActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        long startTimeStamp;
        long endTimeStamp;
        Time mStartTime = activity.startTime;
        Time mEndTime = activity.endTime;
        if (view == activity.startTimeButton) {
            // The start time was changed.
            int hourDuration = mEndTime.hour - mStartTime.hour;
            int minuteDuration = mEndTime.minute - mStartTime.minute;

            mStartTime.hour = hour;
            mStartTime.minute = minute;
            startTimeStamp = mStartTime.normalize(true);

            // Also update the end time to maintain the duration.
            mEndTime.hour = hour + hourDuration;
            mEndTime.minute = minute + minuteDuration;
        } else {
            // The end time was changed.
            startTimeStamp = mStartTime.toMillis(true);
            mEndTime.hour = hour;
            mEndTime.minute = minute;

            // Move to the next day, if the end time is before the start time.
            if (mEndTime.before(mStartTime)) {
                // The day is set from the start's day, so start 22:00 and end 01:00 becomes 01:00
                // on the following day.
                mEndTime.monthDay = mStartTime.monthDay + 1;
            }
        }
        // Normalized once for both branches, so hours, minutes or days that overflow roll into the
        // date.
        endTimeStamp = mEndTime.normalize(true);

        activity.setDateText(activity.endDateButton, endTimeStamp);
        activity.setTimeText(activity.startTimeButton, startTimeStamp);
        activity.setTimeText(activity.endTimeButton, endTimeStamp);
    }
}
