/*
 * Opens a date picker seeded from the given Time and routes the chosen date to a DateSetHandler
 * bound to the clicked view, which tells the start button from the end button.
 */
package com.sankuai.xmpp;

import android.app.DatePickerDialog;
import android.text.format.Time;
import android.view.View;

class DatePickClickListener implements View.OnClickListener {
    private Time time;
    final CalendarActivity activity;

    DatePickClickListener(CalendarActivity activity, Time time) {
        this.activity = activity;
        this.time = time;
    }

    @Override
    public void onClick(View view) {
        // Time.month is zero-based like the picker's month, so it is passed through unchanged.
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                activity,
                new DateSetHandler(activity, view),
                time.year,
                time.month,
                time.monthDay);
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.show();
    }
}
