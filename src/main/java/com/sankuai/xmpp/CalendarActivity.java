/*
 * Collects a calendar event: title, location, start, end and a reminder choice. Start and end live
 * in two Time objects that default to the next full hour and one hour later; the buttons show them
 * as text and their pick listeners receive the same objects. The done button is enabled only while
 * the title is non-empty, and pressing it packs every value into the launching intent and returns
 * it as the result. finish is overridden to hide the soft keyboard before closing.
 */
package com.sankuai.xmpp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sankuai.xmpp.utils.KeyboardUtils;

import unnamed.ActivityTitleBar;

public class CalendarActivity extends BaseFragmentActivity implements TextWatcher {
    Time startTime;
    Time endTime;
    Button startDateButton;
    Button startTimeButton;
    Button endDateButton;
    Button endTimeButton;
    private ActivityTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityTitleBar(this);
        titleBar.initBeforeContent();
        setContentView(R.layout.activity_make_call_event);
        titleBar.initAfterContent();
        titleBar.setLeftText(R.string.cancel);
        titleBar.setRightText(R.string.done);
        EditText titleTextV = (EditText) findViewById(R.id.title_edit);
        // Sets the initial enabled state from the current title; afterTextChanged keeps it in step
        // afterwards.
        titleBar.setRightEnabled(!TextUtils.isEmpty(titleTextV.getText().toString()));
        titleTextV.addTextChangedListener(this);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEvent();
            }
        });
        // Default event: starts at the next full hour and lasts one hour
        startTime = new Time();
        startTime.setToNow();
        // The hour can reach 24 here; normalize(true) carries it into the next day, so 23:40
        // becomes 00:00 of the following day.
        startTime.hour++;
        startTime.minute = 0;
        startTime.second = 0;
        startTime.normalize(true);
        endTime = new Time(startTime);
        // endTime is not normalized here; submitEvent normalizes both, so an end hour of 24 rolls
        // over there.
        endTime.hour++;
        initViews();
    }

    final void submitEvent() {
        // normalize(true) fixes the fields and returns the epoch milliseconds, ignoring the isDst
        // field, and these become dtstart and dtend.
        long begin = startTime.normalize(true);
        long end = endTime.normalize(true);

        String title = ((EditText) findViewById(R.id.title_edit)).getText().toString();
        String location = ((EditText) findViewById(R.id.location)).getText().toString();

        Spinner reminderItems = (Spinner) findViewById(R.id.reminder_items);
        String[] minutes = getResources().getStringArray(R.array.reminder_minutes_values);
        // The selected position indexes the values array, so reminder_minutes_values must list
        // entries in the same order as reminder_minutes_labels.
        String reminder = minutes[reminderItems.getSelectedItemPosition()];
        // The result reuses the launching intent, so its original extras come back together with
        // those added here.
        Intent it = getIntent();
        Bundle bundle = new Bundle();
        bundle.putLong("dtstart", begin);
        bundle.putLong("dtend", end);
        bundle.putString("title", title);
        bundle.putString("location", location);
        bundle.putString("remind", reminder);
        it.putExtras(bundle);
        setResult(RESULT_OK, it);
        finish();
    }

    private void initViews() {
        startDateButton = (Button) findViewById(R.id.start_date);
        startTimeButton = (Button) findViewById(R.id.start_time);
        endDateButton = (Button) findViewById(R.id.end_date);
        endTimeButton = (Button) findViewById(R.id.end_time);
        Spinner reminderItems = (Spinner) findViewById(R.id.reminder_items);
        setupReminderSpinner(reminderItems);

        // Position 2 preselects the third reminder label.
        reminderItems.setSelection(2);
        initDateTimeButtons();
    }

    private void setupReminderSpinner(Spinner reminderItems) {
        reminderItems.setPrompt(getResources().getString(R.string.make_event_reminder));
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.reminder_minutes_labels)
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reminderItems.setAdapter(adapter);
    }

    private void initDateTimeButtons() {
        long startMillis = startTime.toMillis(false);
        long endMillis = endTime.toMillis(false);
        setDateText(startDateButton, startMillis);
        setDateText(endDateButton, endMillis);
        setTimeText(startTimeButton, startMillis);
        setTimeText(endTimeButton, endMillis);
        // Each Time object is shared by its date and time listeners and is the same object that
        // submitEvent reads.
        startDateButton.setOnClickListener(new DatePickClickListener(this, startTime));
        endDateButton.setOnClickListener(new DatePickClickListener(this, endTime));
        startTimeButton.setOnClickListener(new TimePickClickListener(this, startTime));
        endTimeButton.setOnClickListener(new TimePickClickListener(this, endTime));
    }

    final void setDateText(TextView dateButton, long startMillis) {
        String date = DateUtils.formatDateTime(this, startMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY |
                DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        dateButton.setText(date);
    }

    final void setTimeText(TextView timeButton, long startMillis) {
        String time = DateUtils.formatDateTime(this, startMillis,
                DateUtils.FORMAT_SHOW_TIME | (DateFormat.is24HourFormat(this) ? DateUtils.FORMAT_24HOUR : 0));
        timeButton.setText(time);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so clearing the title disables done again.
        titleBar.setRightEnabled(!TextUtils.isEmpty(s.toString()));
    }

    @Override
    public void finish() {
        // Hides the keyboard before the window closes, for submitEvent and for any other call to
        // finish.
        KeyboardUtils.hideSoftInput(this);
        super.finish();
    }
}
