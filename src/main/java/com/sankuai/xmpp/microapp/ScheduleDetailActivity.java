/*
 * Shows one calendar schedule for a user, with a header built from that user's vcard. onCreate
 * posts an EventIdRequest, asks for the vcard and starts a cursor loader over the local schedule
 * table. The loader result and any matching EventSyncResult both write into the same event fields,
 * the changes array and isModified, and they fill the views. When back is pressed, exitOrConfirm
 * may post a FindModifyCalendarRequest. findCalendar can then offer to add the event to the phone
 * calendar, using an AddModifyCalendarRequest built from those fields. The modify-record button
 * expands the JSON change list into rows.
 */
package com.sankuai.xmpp.microapp;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.db.CalendarScheduleColumns;
import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.PreferenceHelper;
import com.sankuai.xmpp.utils.TimeFormatter;
import com.sankuai.xmpp.views.LinkCopyAndPasteView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.AddModifyCalendarRequest;
import unnamed.AddModifyCalendarResponse;
import unnamed.ChangeGroup;
import unnamed.ContentCursorLoader;
import unnamed.FindModifyCalendarRequest;
import unnamed.EventChange;
import unnamed.EventField;
import unnamed.EventIdRequest;
import unnamed.EventSyncResult;
import unnamed.FindModifyCalendarResult;
import unnamed.ResultStatus;
import unnamed.UserVcard;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardType;
import unnamed.Subscribe;

/**
 * Also serves as the schedule-table loader callback and as the click listener for the
 * modify-record button.
 */
public class ScheduleDetailActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    @InjectView(R.id.schedule_detail_user_headimg)
    SimpleDraweeView imageView;
    @InjectView(R.id.schedule_detail_user_title)
    TextView titleView;
    @InjectView(R.id.schedule_detail_name)
    TextView nameView;
    @InjectView(R.id.schedule_detail_location)
    TextView locationView;
    @InjectView(R.id.schedule_detail_start_date)
    TextView startDateView;
    @InjectView(R.id.schedule_detail_end_date)
    TextView endDateView;
    @InjectView(R.id.schedule_detail_remind)
    TextView remindView;
    @InjectView(R.id.schedule_detail_attendees)
    TextView attendeesView;
    @InjectView(R.id.schedule_detail_description)
    LinkCopyAndPasteView descriptionView;
    /**
     * Holds the inflated change-record rows; onClick makes it visible when it adds the first row.
     */
    @InjectView(R.id.schedule_detail_modify_record_container)
    LinearLayout changeContainer;

    private ActivityToolbarHelper titleBar;

    /**
     * Id of the user whose vcard fills the header. It stays 0 if neither the extras nor the data
     * URI supply a valid value, and then onCreate finishes.
     */
    long uid;
    /**
     * Event id shared by the detail request, the loader query, the response filter and both
     * phone-calendar requests. 0 means none, and onCreateLoader then returns null.
     */
    long calendarId;
    /**
     * Change records parsed from the text1 column or from the response's modifyJson. It is either
     * null or an array with at least one element. A non-null value is what lets exitOrConfirm ask
     * about the phone calendar.
     */
    JSONArray changes;
    /**
     * The event fields below are filled by onLoadFinished and onScheduleDetailResponse, then
     * copied into the AddModifyCalendarRequest.
     */
    String eventName;
    String eventLocation;
    String eventDescription;
    long startDate;
    long endDate;
    String attendees;
    /**
     * Reminder label as stored, not a number. It is turned into a value by matching it against the
     * remind_strings resource array.
     */
    String remind;
    /**
     * True when the cursor's text2 column equals "1", or when the response event is canceled.
     * Either way exitOrConfirm then closes the screen without posting a request.
     */
    private boolean isModified;

    @Inject
    private VcardManager vcardController;
    @Inject
    LinkTextProcessor markupParser;
    private LayoutInflater inflater;
    private PreferenceHelper appSettings;
    private final String mode = "1";

    private void showContact(UserVcard vcard) {
        titleView.setText(vcard.getName());

        if (!IntentUtils.isEmpty(vcard.getEmail())) {
            imageView.setImageURI(Uri.parse(vcard.getEmail()));
        } else {
            imageView.setImageURI(Uri.parse("res://com.sankuai.xmpp/" + R.drawable.default_head_orange));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        titleBar = new ActivityToolbarHelper(this);
        titleBar.beforeCreate();

        super.onCreate(savedInstanceState);

        // Extras are read first. The data URI is consulted only when the uid extra is missing or
        // 0.
        uid = getIntent().getLongExtra("uid", 0L);
        calendarId = getIntent().getLongExtra("calendarId", 0L);

        // Deep-link fallback: a query like uid=123&calendarId=456 yields 123 and 456. A non-digit
        // or empty value only logs the URI, and that id stays 0. A digit string too long for a
        // long makes Long.valueOf throw.
        if (uid == 0) {
            Uri data = getIntent().getData();
            if (data != null) {
                String uid = data.getQueryParameter("uid");
                String calendarId = data.getQueryParameter("calendarId");
                if (!TextUtils.isEmpty(uid) && TextUtils.isDigitsOnly(uid)) {
                    this.uid = Long.valueOf(uid);
                } else {
                    DxLog.logForObject(this, "uri:" + data);
                }
                if (!TextUtils.isEmpty(calendarId) && TextUtils.isDigitsOnly(calendarId)) {
                    this.calendarId = Long.valueOf(calendarId);
                } else {
                    DxLog.logForObject(this, "uri:" + data);
                }
            }
        }

        // Without a user id there is nothing to show, so the activity closes before inflating any
        // layout. A missing calendarId alone does not close it.
        if (uid == 0) {
            finish();
            return;
        }

        inflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_schedule_detail);
        titleBar.setupToolbar();
        titleBar.showBackButton();
        titleBar.setTitle(R.string.calendar_title);
        titleBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitOrConfirm();
            }
        });

        appSettings = PreferenceHelper.getInstance(this);

        //获取详情
        EventIdRequest eventIdRequest = new EventIdRequest();
        eventIdRequest.eventId = calendarId;
        backgroundBus.post(eventIdRequest);

        // The answer arrives as a VcardSaved event, which reaches vcardListener only while it is
        // registered between onStart and onStop.
        vcardController.requestVcard(new VcardId(uid, VcardType.UTYPE));

        // Loader id 0 is the only loader. Its callbacks are onCreateLoader and onLoadFinished
        // below.
        getSupportLoaderManager().initLoader(0, null, this);

        // The button starts out usable here. The loader and the response then hide or show it,
        // depending on whether change records exist.
        findViewById(R.id.schedule_detail_modify_record_button).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered for visibility only, so vcard updates that arrive after onStop are not
        // applied to the views.
        uiBus.register(vcardListener);

    }

    @Override
    protected void onStop() {
        uiBus.unregister(vcardListener);
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the schedule rows whose calendar_id equals calendarId. onLoadFinished reads only
        // the first row.
        return calendarId != 0 ? new ContentCursorLoader(this, CalendarScheduleColumns.CONTENT_URI, null, "calendar_id =? ", new String[]{String.valueOf(calendarId)}, null) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // An empty or null cursor changes nothing, so the fields keep their previous values.
        if (c != null && c.moveToFirst()) {

            eventName = c.getString(c.getColumnIndex("name"));
            if (!IntentUtils.isEmpty(eventName))
                nameView.setText(eventName);

            eventLocation = c.getString(c.getColumnIndex("location"));
            // Each optional field that follows gets the same treatment: its panel is shown with
            // the value, or hidden when the value is empty or, for dates, 0.
            if (!IntentUtils.isEmpty(eventLocation)) {
                findViewById(R.id.schedule_detail_location_panel).setVisibility(View.VISIBLE);
                locationView.setText(eventLocation);
            } else {
                findViewById(R.id.schedule_detail_location_panel).setVisibility(View.GONE);
            }

            eventDescription = c.getString(c.getColumnIndex("description"));
            if (!IntentUtils.isEmpty(eventDescription)) {
                findViewById(R.id.schedule_detail_description_panel).setVisibility(View.VISIBLE);
                markupParser.setPanelHeight(getResources().getColor(R.color.black1));
                markupParser.setPanelVisible(true);
                descriptionView.setText(markupParser.process(eventDescription));
            } else {
                findViewById(R.id.schedule_detail_description_panel).setVisibility(View.GONE);
            }

            startDate = c.getLong(c.getColumnIndex("start_date"));
            if (startDate != 0) {
                findViewById(R.id.schedule_detail_start_date_panel).setVisibility(View.VISIBLE);
                startDateView.setText(formatDate(startDate));
            } else {
                findViewById(R.id.schedule_detail_start_date_panel).setVisibility(View.GONE);
            }

            endDate = c.getLong(c.getColumnIndex("end_date"));
            if (endDate != 0) {
                findViewById(R.id.schedule_detail_end_date_panel).setVisibility(View.VISIBLE);
                endDateView.setText(formatDate(endDate));
            } else {
                findViewById(R.id.schedule_detail_end_date_panel).setVisibility(View.GONE);
            }

            attendees = c.getString(c.getColumnIndex("attendees"));
            if (!IntentUtils.isEmpty(attendees)) {
                findViewById(R.id.schedule_detail_attendees_panel).setVisibility(View.VISIBLE);
                // Double quotes are stripped from the stored text, so a value like "a","b" shows
                // as a,b.
                attendeesView.setText(attendees.replaceAll("\"", ""));
            } else {
                findViewById(R.id.schedule_detail_attendees_panel).setVisibility(View.GONE);
            }

            remind = c.getString(c.getColumnIndex("remind"));
            // remind_strings and remind_values are parallel arrays. A remind equal to
            // remind_strings[i] shows remind_values[i]. A label not in the list shows -1 in the
            // formatted text.
            if (!IntentUtils.isEmpty(remind)) {
                String[] remindStrings = getResources().getStringArray(R.array.remind_strings);
                int[] remindValues = getResources().getIntArray(R.array.remind_values);
                int remindValue = -1;
                for (int i = 0; i < remindStrings.length; i++) {
                    if (IntentUtils.isEqual(remind, remindStrings[i])) {
                        remindValue = remindValues[i];
                        break;
                    }
                }

                findViewById(R.id.schedule_detail_remind_panel).setVisibility(View.VISIBLE);
                remindView.setText(getString(R.string.remind_before_format, remindValue));
            } else {
                findViewById(R.id.schedule_detail_remind_panel).setVisibility(View.GONE);
            }

            String textArgs2 = c.getString(c.getColumnIndex("text2"));
            // Only the exact string "1" marks the event as modified. Null, empty or any other
            // value clears the flag.
            if (IntentUtils.isEqual(textArgs2, "1"))
                isModified = true;
            else
                isModified = false;
            String changesString = c.getString(c.getColumnIndex("text1"));
            try {
                JSONArray arrays;
                // An empty text1 hides the button here. It also fails to parse on the next line
                // and falls into the catch branch, which clears changes.
                if (IntentUtils.isEmpty(changesString)) {
                    findViewById(R.id.schedule_detail_modify_record_button).setVisibility(View.GONE);
                }
                arrays = new JSONArray(changesString);
                // An empty array "[]" is treated the same as no records, so changes never holds a
                // zero-length array.
                if (arrays != null && arrays.length() > 0) {
                    changes = arrays;
                    findViewById(R.id.schedule_detail_modify_record_button).setVisibility(View.VISIBLE);
                } else {
                    changes = null;
                    findViewById(R.id.schedule_detail_modify_record_button).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                changes = null;
                findViewById(R.id.schedule_detail_modify_record_button).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Subscribe
    public void onScheduleDetailResponse(EventSyncResult result) {
        // Results for other event ids, or failed and empty results, are ignored. This lets several
        // screens share the bus.
        if (result.event != null && result.status == ResultStatus.SUCCESS && result.eventId == calendarId) {

            // Unlike onLoadFinished, only non-empty values are applied, and panel visibility is
            // never changed. Fields missing from the response keep the values from the cursor.
            if (!IntentUtils.isEmpty(result.event.name)) {
                nameView.setText(result.event.name);
                eventName = result.event.name;
            }

            // This overwrites any isModified value taken from the cursor's text2 column.
            isModified = result.event.canceled;

            if (!IntentUtils.isEmpty(result.event.location)) {
                locationView.setText(result.event.location);
                eventLocation = result.event.location;
            }

            if (!IntentUtils.isEmpty(result.event.description)) {
                markupParser.setPanelHeight(getResources().getColor(R.color.black1));
                markupParser.setPanelVisible(true);
                eventDescription = result.event.description;
                descriptionView.setText(markupParser.process(result.event.description));
            }

            if (result.event.startDate != 0) {
                startDate = result.event.startDate;
                startDateView.setText(formatDate(result.event.startDate));
            }

            if (result.event.endDate != 0) {
                endDate = result.event.endDate;
                endDateView.setText(formatDate(result.event.endDate));
            }

            if (!IntentUtils.isEmpty(result.event.attendees)) {
                attendees = result.event.attendees;
                attendeesView.setText(result.event.attendees.replaceAll("\"", ""));
            }

            // The trigger goes through the same label-to-value lookup as the cursor's remind
            // column. -1 is shown when nothing matches.
            if (!IntentUtils.isEmpty(result.event.trigger)) {
                remind = result.event.trigger;
                String[] remindStrings = getResources().getStringArray(R.array.remind_strings);
                int[] remindValues = getResources().getIntArray(R.array.remind_values);
                int remindValue = -1;
                for (int i = 0; i < remindStrings.length; i++) {
                    if (IntentUtils.isEqual(result.event.trigger, remindStrings[i])) {
                        remindValue = remindValues[i];
                        break;
                    }
                }

                remindView.setText(getString(R.string.remind_before_format, remindValue));
            }

            try {
                // modifyJson replaces the change list from the cursor. Parsing rules are as in
                // onLoadFinished: an empty array or a parse failure gives null and hides the
                // button.
                JSONArray arrays = new JSONArray(result.modifyJson);
                if (arrays != null && arrays.length() > 0) {
                    changes = arrays;
                    findViewById(R.id.schedule_detail_modify_record_button).setVisibility(View.VISIBLE);
                } else {
                    changes = null;
                    findViewById(R.id.schedule_detail_modify_record_button).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                changes = null;
                findViewById(R.id.schedule_detail_modify_record_button).setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles only saved vcards whose id equals uid and whose type is UTYPE. Other vcards on the
     * bus are skipped.
     */
    private Object vcardListener = new Object() {
        @Subscribe
        public void onVcardUpdated(VcardSaved res) {
            VcardBase info = res.info;
            if (info != null) {
                // The id is compared first and the type second. The cast to UserVcard relies on
                // the type being UTYPE.
                if (info.getVcardId().getId() == uid) {
                    if (info.getVcardId().getVcardType() == VcardType.UTYPE)
                        showContact((UserVcard) res.info);
                }
            }
        }

    };

    @Override
    public void onBackPressed() {
        // The system back key goes through the same check as the toolbar back button.
        exitOrConfirm();
    }

    /**
     * Both the toolbar back button and the system back key end up here. When change records exist
     * and the event is not marked modified, exiting is deferred by posting calendarId, which is
     * carried in the calendarId field. Otherwise the screen closes at once.
     */
    final void exitOrConfirm() {
        if (changes != null && !isModified) {
            FindModifyCalendarRequest durationHolder = new FindModifyCalendarRequest();
            durationHolder.calendarId = calendarId;
            backgroundBus.post(durationHolder);
        } else {
            finish();
        }
    }

    @Subscribe
    public void findCalendar(FindModifyCalendarResult intervalConfig) {
        // A disabled config asks whether to add the schedule to the phone calendar. After "yes",
        // the screen stays open until onCalendarSaved receives the response. "No" and an
        // enabled config both close the screen immediately.
        if (!intervalConfig.enabled) {
            // Confirmation dialog with a yes and a no button. Dismissing it by other means closes
            // neither the dialog's screen nor sends a request.
            new AlertDialog.Builder(ScheduleDetailActivity.this).setTitle("是否将该日程添加到手机日历").setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Every value is copied from the current fields, so the request reflects
                    // whichever of the cursor or the response wrote last.
                    AddModifyCalendarRequest request = new AddModifyCalendarRequest();
                    request.calendarId = calendarId;
                    request.eventName = eventName;
                    request.eventLocation = eventLocation;
                    request.startDate = startDate;
                    request.endDate = endDate;
                    request.attendees = attendees;
                    request.eventDescription = eventDescription;
                    request.changes = changes;
                    String[] remindStrings = getResources().getStringArray(R.array.remind_strings);
                    int[] remindValues = getResources().getIntArray(R.array.remind_values);
                    // Converts the remind label to its number with the same parallel-array lookup.
                    // An unmatched or null label sends -1.
                    int remindValue = -1;
                    for (int i = 0; i < remindStrings.length; i++) {
                        if (IntentUtils.isEqual(remind, remindStrings[i])) {
                            remindValue = remindValues[i];
                            break;
                        }
                    }
                    request.remind = remindValue;

                    // The screen is not closed here. It closes once onCalendarSaved receives the
                    // response.
                    backgroundBus.post(request);
                }
            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        } else {
            finish();
        }
    }

    @Subscribe
    public void onCalendarSaved(AddModifyCalendarResponse response) {
        // Any AddModifyCalendarResponse closes the screen, whatever its content.
        finish();
    }

    private String formatDate(long date) {
        // The Calendar and the SimpleDateFormat both use the default time zone, so the weekday
        // label matches the formatted date.
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(date);
        // '#' is not a pattern letter, so "(##)" passes through format unchanged as a placeholder.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd (##) HH:mm");
        String result = df.format(new Date(date));

        // "##" is replaced with the weekday name
        String weekStr = "";
        int day = instance.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK values 1 (SUNDAY) to 7 (SATURDAY) each map to one Chinese weekday label. A
        // timestamp falling on a Monday gets the Monday label in the parentheses.
        switch (day) {
            case Calendar.SUNDAY:
                weekStr = "周日";
                break;
            case Calendar.MONDAY:
                weekStr = "周一";
                break;
            case Calendar.TUESDAY:
                weekStr = "周二";
                break;
            case Calendar.WEDNESDAY:
                weekStr = "周三";
                break;
            case Calendar.THURSDAY:
                weekStr = "周四";
                break;
            case Calendar.FRIDAY:
                weekStr = "周五";
                break;
            case Calendar.SATURDAY:
                weekStr = "周六";
                break;
        }

        // Only the literal placeholder is replaced. The digits of the date cannot contain "#", so
        // nothing else changes.
        result = result.replace("##", weekStr);

        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.schedule_detail_modify_record_button) {
            // Hiding the button right away stops a second tap from appending the same rows again.
            findViewById(R.id.schedule_detail_modify_record_button).setVisibility(View.GONE);
            if (changes != null && changes.length() > 0) {
                try {
                    // Each element needs a numeric timestamp and a content object. The keys name,
                    // location, startDate, endDate, attendees and description are each optional,
                    // and each present key adds one EventChange.
                    for (int i = 0; i < changes.length(); i++) {
                        JSONObject change = changes.getJSONObject(i);
                        ChangeGroup group = new ChangeGroup();
                        // The record's timestamp is kept in eventId and later shown as a relative
                        // time above the row.
                        group.eventId = change.getLong("timestamp");
                        JSONObject content = change.getJSONObject("content");
                        if (content.has("name")) {
                            JSONObject nameObj = content.getJSONObject("name");
                            EventChange nameChange = new EventChange(nameObj.getString("before"), nameObj.getString("after"), EventField.TITLE);
                            group.changes.add(nameChange);
                        }

                        if (content.has("location")) {
                            JSONObject nameObj = content.getJSONObject("location");
                            EventChange nameChange = new EventChange(nameObj.getString("before"), nameObj.getString("after"), EventField.LOCATION);
                            group.changes.add(nameChange);
                        }

                        // Before and after are epoch milliseconds, shown in yyyy-MM-dd HH:mm form
                        // in the default time zone.
                        if (content.has("startDate")) {
                            JSONObject nameObj = content.getJSONObject("startDate");
                            long before = nameObj.getLong("before");
                            long after = nameObj.getLong("after");
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(before);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String beforeStr = df.format(cal.getTime());
                            cal.setTimeInMillis(after);
                            String afterStr = df.format(cal.getTime());
                            EventChange nameChange = new EventChange(beforeStr, afterStr, EventField.STARTDATE);
                            group.changes.add(nameChange);
                        }

                        if (content.has("endDate")) {
                            JSONObject nameObj = content.getJSONObject("endDate");
                            long before = nameObj.getLong("before");
                            long after = nameObj.getLong("after");
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(before);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String beforeStr = df.format(cal.getTime());
                            cal.setTimeInMillis(after);
                            String afterStr = df.format(cal.getTime());
                            EventChange nameChange = new EventChange(beforeStr, afterStr, EventField.ENDDATE);
                            group.changes.add(nameChange);
                        }

                        if (content.has("attendees")) {
                            JSONObject nameObj = content.getJSONObject("attendees");

                            JSONArray addArray;
                            String addString = null;
                            // Added names are joined with commas, so ["a","b","c"] becomes
                            // "a,b,c". A missing or empty array leaves null.
                            if (nameObj.has("add")) {
                                addArray = nameObj.getJSONArray("add");
                                if (addArray != null && addArray.length() > 0) {
                                    addString = addArray.getString(0);
                                    for (int k = 1; k < addArray.length(); k++) {
                                        addString += "," + addArray.get(k);
                                    }
                                }
                            }

                            String deleteString = null;
                            JSONArray deleteArray;
                            if (nameObj.has("delete")) {
                                deleteArray = nameObj.getJSONArray("delete");
                                if (deleteArray != null && deleteArray.length() > 0) {
                                    deleteString = deleteArray.getString(0);
                                    for (int k = 1; k < deleteArray.length(); k++) {
                                        deleteString += "," + deleteArray.get(k);
                                    }
                                }
                            }

                            // For attendees the two text slots carry the added and the removed
                            // lists, not before and after values.
                            EventChange nameChange = new EventChange(addString, deleteString, EventField.ATTENDEES);
                            group.changes.add(nameChange);
                        }

                        if (content.has("description")) {
                            JSONObject nameObj = content.getJSONObject("description");
                            EventChange nameChange = new EventChange(nameObj.getString("before"), nameObj.getString("after"), EventField.DESCRIPTION);
                            group.changes.add(nameChange);
                        }

                        View container = inflater.inflate(R.layout.item_schedule_change_record, null);
                        ((TextView) container.findViewById(R.id.schedule_mod_sync_time_view)).setText(TimeFormatter.formatRelativeTime(group.eventId));
                        TextView contentView = (TextView) container.findViewById(R.id.schedule_mod_text_view);

                        // The group writes its changes into the text view. That text is then
                        // passed back through markupParser, like the description.
                        group.renderInto(contentView);

                        contentView.setText(markupParser.process(contentView.getText()));

                        changeContainer.setVisibility(View.VISIBLE);
                        changeContainer.addView(container);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

}
