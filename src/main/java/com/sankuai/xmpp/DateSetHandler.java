/*
 * Applies a picked date to the activity's shared startTime and endTime and refreshes the buttons.
 * Moving the start date shifts the end date by the same year, month and day offsets, and an end
 * date moved before the start is clamped to the start.
 */
package com.sankuai.xmpp;

import android.app.DatePickerDialog;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;

class DateSetHandler implements DatePickerDialog.OnDateSetListener {

    private View view;
    final CalendarActivity activity;

    DateSetHandler(CalendarActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        long startTimeStamp;
        long endTimeStamp;
        Time mStartTime = activity.startTime;
        Time mEndTime = activity.endTime;
        if (view == activity.startDateButton) {
            // The start date was changed.
            int yearDuration = mEndTime.year - mStartTime.year;
            int monthDuration = mEndTime.month - mStartTime.month;
            int monthDayDuration = mEndTime.monthDay - mStartTime.monthDay;

            mStartTime.year = year;
            mStartTime.month = month;
            mStartTime.monthDay = day;
            startTimeStamp = mStartTime.normalize(true);

            // Change the date of the end time, if needed.
            // Maintain the same duration.
            mEndTime.year = year + yearDuration;
            mEndTime.month = month + monthDuration;
            mEndTime.monthDay = day + monthDayDuration;
            endTimeStamp = mEndTime.normalize(true);
        } else {
            // The end date was changed.
            startTimeStamp = mStartTime.toMillis(true);
            mEndTime.year = year;
            mEndTime.month = month;
            mEndTime.monthDay = day;
            endTimeStamp = mEndTime.normalize(true);

            // Don't allow an event to have an end time before the start time.
            if (mEndTime.before(mStartTime)) {
                // Copies the whole start, time of day included, so the end equals the start
                // exactly.
                mEndTime.set(mStartTime);
                endTimeStamp = startTimeStamp;
            }
        }

        activity.setDateText(activity.startDateButton, startTimeStamp);
        activity.setDateText(activity.endDateButton, endTimeStamp);
        activity.setTimeText(activity.endTimeButton, endTimeStamp);
    }
}
