/*
 * Opens a time picker seeded with the given Time's hour and minute in the device's 12- or 24-hour
 * format, and passes the choice to a TimeSetHandler that knows which button was clicked.
 */
package com.sankuai.xmpp;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;

class TimePickClickListener implements View.OnClickListener {
    private Time time;
    final CalendarActivity activity;

    TimePickClickListener(CalendarActivity activity, Time time) {
        this.activity = activity;
        this.time = time;
    }

    @Override
    public void onClick(View view) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                new TimeSetHandler(activity, view), time.hour, time.minute,
                DateFormat.is24HourFormat(activity));
        timePickerDialog.setCanceledOnTouchOutside(true);
        timePickerDialog.show();
    }
}
