package unnamed;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@Singleton
public class CalendarEventHandler extends BaseController {
    /**
     * Used for every ContentResolver call, against both the settings table and the calendar
     * provider.
     */
    private final Context context3;
    /**
     * Main-thread bus that every result of this class is posted on; the same instance is also
     * handed to the base class.
     */
    private final MainThreadEventBus responder;

    @Inject
    public CalendarEventHandler(AsyncEventBus asyncEventBus,Context context,MainThreadEventBus eventBus,SdkManager sdkManager) {
        super(context, eventBus,asyncEventBus,sdkManager);
        this.context3 = context;
        this.responder=eventBus;
    }

    /**
     * Posts exactly one OperationResult. It is SUCCESS only when a settings row exists and its
     * event row is still in the provider; otherwise it is FAIL. Either way it echoes the request
     * fields back, so that the schedule can be saved from it.
     */
    @Subscribe
    public void findCalendar(CalendarQuery request) {
        // Stays null unless the mapped event row is found; null is turned into FAIL before
        // posting.
        OperationResult result = null;
        // A positive calendarId selects the calendar_id key; otherwise the lookup uses msg_id,
        // e.g. calendarId 0 and msgId 42 query msg_id "42".
        if (request.calendarId > 0) {
            Cursor settingsCursor = context3.getContentResolver().query(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, null, "calendar_id =? ", new String[]{String.valueOf(request.calendarId)}, null);
            if (settingsCursor != null) {
                try {
                    if (settingsCursor.moveToFirst()) {
                        // Only the first settings row for the key is used; its event_id is bound
                        // as the _id selection argument below.
                        String eventId = settingsCursor.getString(settingsCursor.getColumnIndex("event_id"));
                        // The settings row alone is not enough: the event may have been removed
                        // from the provider, so its row is checked too.
                        Cursor eventCursor = context3.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, "_id = ?", new String[]{eventId}, null);
                        if (eventCursor != null) {
                            try {
                                if (eventCursor.moveToFirst()) {
                                    result = new OperationResult(ResultCode.SUCCESS);
                                }
                            } catch (Exception e) {
                            } finally {
                                eventCursor.close();
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    settingsCursor.close();
                }
            }
            if (result == null) {
                result = new OperationResult(ResultCode.FAIL);
            }
            // Request values are copied under these result fields: remind into status, participant
            // into trigger, calendarId into creatorId and msgId into attendees.
            result.name = request.name;
            result.location = request.location;
            result.startDate = request.startDate;
            result.endDate = request.endDate;
            result.status = request.remind;
            result.description = request.description;
            result.trigger = request.participant;
            result.creatorId = request.calendarId;
            result.attendees = request.msgId;
            responder.post(result);
            // Returning here keeps the msg_id branch below from running and posting a second
            // result.
            return;
        }
        Cursor settingsCursor = context3.getContentResolver().query(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, null, "msg_id =? ", new String[]{String.valueOf(request.msgId)}, null);
        if (settingsCursor != null) {
            try {
                if (settingsCursor.moveToFirst()) {
                    // Read as a long here but turned back into a string for the selection, so both
                    // branches bind the same text.
                    long eventId = settingsCursor.getLong(settingsCursor.getColumnIndex("event_id"));
                    Cursor eventCursor = context3.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, "_id = ?", new String[]{String.valueOf(eventId)}, null);
                    if (eventCursor != null) {
                        try {
                            if (eventCursor.moveToFirst()) {
                                result = new OperationResult(ResultCode.SUCCESS);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            eventCursor.close();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                settingsCursor.close();
            }
        }
        if (result == null) {
            result = new OperationResult(ResultCode.FAIL);
        }
        result.name = request.name;
        result.location = request.location;
        result.startDate = request.startDate;
        result.endDate = request.endDate;
        result.status = request.remind;
        result.description = request.description;
        result.trigger = request.participant;
        result.creatorId = request.calendarId;
        result.attendees = request.msgId;
        responder.post(result);
    }

    /**
     * Turns record.description into attendee names when it is a JSON array, e.g. ["Ann","Bo"]
     * gives two attendee rows, and passes them to createEvent. Because createEvent catches its own
     * exceptions, the catch here only sees JSON parse failures, which happen before createEvent
     * runs, so the event is inserted once, just without attendees.
     */
    @Subscribe
    public void addCalendar(ScheduleRecord record) {
        boolean added;
        try {
            if (!TextUtils.isEmpty(record.description)) {
                ArrayList<String> arrayList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(record.description);
                for (int i = 0; i < jsonArray.length(); i++) {
                    arrayList.add(jsonArray.getString(i));
                }
                added = createEvent(record, arrayList);
            } else {
                added = createEvent(record, null);
            }
        } catch (Exception e) {
            added = createEvent(record, null);
        }
        // The outcome of createEvent is posted only when record.canceled is set; otherwise it is
        // dropped.
        if (record.canceled) {
            SaveCalendarResult flagHolder = new SaveCalendarResult();
            flagHolder.flag = added;
            responder.post(flagHolder);
        }
    }

    /**
     * Inserts one event, points the settings mapping at it, then adds an optional reminder and
     * attendee rows, all keyed by the new event row id. Returns true only when every step
     * completed; any Exception returns false, and writes made before it stay in place.
     */
    private boolean createEvent(ScheduleRecord record, ArrayList<String> list) {
        boolean added;
        String calendarRowId;
        try {
            // Takes the _id of the first calendar the provider lists, or an empty string when
            // there is none or the cursor is null.
            Cursor calendarsCursor = context3.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"), null, null, null, null);
            if (calendarsCursor != null) {
                try {
                    calendarRowId = calendarsCursor.moveToFirst() ? calendarsCursor.getString(calendarsCursor.getColumnIndex("_id")) : "";
                } finally {
                    calendarsCursor.close();
                }
            } else {
                calendarRowId = "";
            }
            ContentValues contentValues = new ContentValues();
            // Record fields land in these provider columns: calendarId becomes the title, name the
            // eventLocation, location the eventTimezone and trigger the description.
            if (!TextUtils.isEmpty(record.calendarId)) {
                contentValues.put("title", record.calendarId);
            }
            if (!TextUtils.isEmpty(record.name)) {
                contentValues.put("eventLocation", record.name);
            }
            if (!TextUtils.isEmpty(record.location)) {
                contentValues.put("eventTimezone", record.location);
            } else {
                // With no zone given, the device's current timezone is used.
                contentValues.put("eventTimezone", Time.getCurrentTimezone());
            }
            contentValues.put("dtstart", Long.valueOf(record.startDate));
            contentValues.put("dtend", Long.valueOf(record.endDate));
            contentValues.put("calendar_id", calendarRowId);
            if (!TextUtils.isEmpty(record.trigger)) {
                contentValues.put("description", record.trigger);
            }
            int i = 0;
            // Any status of zero or more turns on the alarm and is later written as the reminder
            // minutes, e.g. 15 gives a 15-minute reminder, while -1 gives none.
            if (record.status >= 0) {
                i = 1;
            }
            contentValues.put("hasAlarm", Integer.valueOf(i != 0 ? 1 : 0));
            Uri insert = context3.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), contentValues);
            // The last path segment of the inserted Uri is the new event row id; a null Uri throws
            // into the catch, so false is returned before any mapping is written.
            String lastPathSegment = insert.getLastPathSegment();
            // A positive creatorId keys the mapping by calendar_id; otherwise record.attendees is
            // used as the msg_id key.
            if (record.creatorId > 0) {
                Cursor settingsCursor = context3.getContentResolver().query(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, null, "calendar_id =? ", new String[]{String.valueOf(record.creatorId)}, null);
                boolean exists = false;
                if (settingsCursor != null) {
                    try {
                        if (settingsCursor.moveToFirst()) {
                            exists = true;
                        }
                    } catch (Exception e) {
                    } finally {
                        settingsCursor.close();
                    }
                }
                // Query-then-update-or-insert keeps a single mapping row per key, repointing it at
                // the newly inserted event.
                if (exists) {
                    ContentValues settingsValues = new ContentValues();
                    settingsValues.put("event_id", lastPathSegment);
                    context3.getContentResolver().update(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, settingsValues, "calendar_id =? ", new String[]{String.valueOf(record.creatorId)});
                } else {
                    ContentValues settingsValues = new ContentValues();
                    settingsValues.put("calendar_id", Long.valueOf(record.creatorId));
                    settingsValues.put("event_id", lastPathSegment);
                    context3.getContentResolver().insert(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, settingsValues);
                }
            } else {
                Cursor settingsCursor = context3.getContentResolver().query(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, null, "msg_id =? ", new String[]{String.valueOf(record.attendees)}, null);
                boolean exists = false;
                if (settingsCursor != null) {
                    try {
                        // On a fresh cursor moveToNext lands on the first row, so this works like
                        // the moveToFirst check in the other branch.
                        if (settingsCursor.moveToNext()) {
                            exists = true;
                        }
                    } catch (Exception e) {
                    } finally {
                        settingsCursor.close();
                    }
                }
                if (exists) {
                    ContentValues settingsValues = new ContentValues();
                    settingsValues.put("event_id", lastPathSegment);
                    context3.getContentResolver().update(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, settingsValues, "msg_id =? ", new String[]{String.valueOf(record.attendees)});
                } else {
                    ContentValues settingsValues = new ContentValues();
                    settingsValues.put("msg_id", record.attendees);
                    settingsValues.put("event_id", lastPathSegment);
                    context3.getContentResolver().insert(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, settingsValues);
                }
            }
            // The reminder row is written only when the alarm flag was set, using status as the
            // minutes.
            if (i != 0) {
                ContentValues reminderValues = new ContentValues();
                reminderValues.put("event_id", lastPathSegment);
                reminderValues.put("minutes", Integer.valueOf(record.status));
                reminderValues.put("method", (Integer) 1);
                context3.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), reminderValues);
            }
            // Each attendee name becomes one row tied to the new event, written in a single bulk
            // insert.
            if (list != null && list.size() > 0) {
                ContentValues[] valuesArray = new ContentValues[list.size()];
                int index = 0;
                for (String attendeeName : list) {
                    ContentValues attendeeValues = new ContentValues();
                    attendeeValues.put("event_id", lastPathSegment);
                    attendeeValues.put("attendeeName", attendeeName);
                    valuesArray[index] = attendeeValues;
                    index++;
                }
                context3.getContentResolver().bulkInsert(Uri.parse("content://com.android.calendar/attendees"), valuesArray);
            }
            added = true;
        } catch (Exception e) {
            e.printStackTrace();
            added = false;
        }
        return added;
    }

    /**
     * Applies a batch of changes, each entry a JSON text of the form
     * {"action":...,"content":{"id":...}}, where id is the calendar_id key. Entries whose action
     * is neither delete nor modify are ignored. A parse failure of an entry, or an exception from
     * the last delete in deleteEvent, reaches the outer catch and stops the remaining entries;
     * failures inside the modify cursor block only skip that entry.
     */
    @Subscribe
    public void modifyCalendar(StringList request) {
        try {
            for (String change : request.names) {
                JSONObject json = new JSONObject(change);
                if (json != null) {
                    String action = json.getString("action");
                    JSONObject content = json.getJSONObject("content");
                    long id = content.getLong("id");
                    if (TextUtils.equals(action, "delete")) {
                        deleteEvent(id);
                    } else if (TextUtils.equals(action, "modify")) {
                        // The event to change is found through the mapping for this calendar_id;
                        // with no mapping, nothing is updated.
                        Cursor cursor = context3.getContentResolver().query(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, null, "calendar_id=?", new String[]{String.valueOf(id)}, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                                    if (eventId != null) {
                                        // Each field takes its "after" value, or null or 0 when
                                        // the field or its after is missing, and updateEvent skips
                                        // those. For example, {"id":7,"name":{"after":"Review"}}
                                        // updates only the title of the event mapped to 7.
                                        String title = content.has("name") ? content.getJSONObject("name").has("after") ? content.getJSONObject("name").getString("after") : null : null;
                                        String location = content.has("location") ? content.getJSONObject("location").has("after") ? content.getJSONObject("location").getString("after") : null : null;
                                        String attendees = content.has("attendees") ? content.getJSONObject("attendees").has("after") ? content.getJSONObject("attendees").getString("after") : null : null;
                                        long startDate = content.has("startDate") ? content.getJSONObject("startDate").has("after") ? content.getJSONObject("startDate").getLong("after") : 0 : 0;
                                        long endDate = content.has("endDate") ? content.getJSONObject("endDate").has("after") ? content.getJSONObject("endDate").getLong("after") : 0 : 0;
                                        String description = content.has("description") ? content.getJSONObject("description").has("after") ? content.getJSONObject("description").getString("after") : null : null;
                                        updateEvent(eventId, title, description, location, startDate, endDate, attendees);
                                    }
                                }
                            } catch (Exception e) {
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the mapped event with its reminder and attendee rows, then the mapping itself.
     */
    private void deleteEvent(long calendarId) {
        Cursor cursor = context3.getContentResolver().query(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, null, "calendar_id=?", new String[]{String.valueOf(calendarId)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                    // Event, reminder and attendee rows are all matched by the same event id read
                    // from the mapping.
                    context3.getContentResolver().delete(Uri.parse("content://com.android.calendar/events"), "_id = ?", new String[]{eventId});
                    context3.getContentResolver().delete(Uri.parse("content://com.android.calendar/reminders"), "event_id = ?", new String[]{eventId});
                    context3.getContentResolver().delete(Uri.parse("content://com.android.calendar/attendees"), "event_id = ?", new String[]{eventId});
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        // Runs even when no mapping row exists or the block above threw, so the mapping for this
        // key is gone afterwards.
        context3.getContentResolver().delete(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, "calendar_id=?", new String[]{String.valueOf(calendarId)});
    }

    /**
     * Writes only the non-empty text fields and non-zero times, so passing null, "" or 0 leaves
     * that column unchanged and none of them can clear a value. A non-empty attendees text
     * replaces the event's whole attendee list.
     */
    public void updateEvent(String eventId, String title, String description, String location, long startDate, long endDate, String attendees) {
        ContentValues contentValues = new ContentValues();
        if (!TextUtils.isEmpty(title)) {
            contentValues.put("title", title);
        }
        if (!TextUtils.isEmpty(location)) {
            contentValues.put("eventLocation", location);
        }
        if (startDate != 0) {
            contentValues.put("dtstart", Long.valueOf(startDate));
        }
        if (endDate != 0) {
            contentValues.put("dtend", Long.valueOf(endDate));
        }
        if (!TextUtils.isEmpty(description)) {
            contentValues.put("description", description);
        }
        // The update runs even when no field was supplied.
        context3.getContentResolver().update(Uri.parse("content://com.android.calendar/events"), contentValues, "_id = ?", new String[]{String.valueOf(eventId)});
        if (!TextUtils.isEmpty(attendees)) {
            try {
                // Old attendee rows are deleted before the text is parsed, so text that is not a
                // JSON array leaves the event with no attendee rows.
                context3.getContentResolver().delete(Uri.parse("content://com.android.calendar/attendees"), "event_id = ?", new String[]{String.valueOf(eventId)});
                JSONArray jsonArray = new JSONArray(attendees);
                ContentValues[] valuesArray = new ContentValues[jsonArray.length()];
                int index = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    ContentValues attendeeValues = new ContentValues();
                    attendeeValues.put("event_id", eventId);
                    attendeeValues.put("attendeeName", jsonArray.getString(i));
                    valuesArray[index] = attendeeValues;
                    index++;
                }
                context3.getContentResolver().bulkInsert(Uri.parse("content://com.android.calendar/attendees"), valuesArray);
            } catch (Exception e) {
            }
        }
    }

    /**
     * request.calendarId serves as the calendar id key and is echoed back as the calendarId. Exactly
     * one FindModifyCalendarResult is posted, enabled only when the mapped event exists.
     */
    @Subscribe
    public void findModifyCalendar(FindModifyCalendarRequest request) {
        Cursor settingsCursor = context3.getContentResolver().query(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, null, "calendar_id =? ", new String[]{String.valueOf(request.calendarId)}, null);
        if (settingsCursor != null) {
            try {
                if (settingsCursor.moveToFirst()) {
                    String eventId = settingsCursor.getString(settingsCursor.getColumnIndex("event_id"));
                    Cursor eventCursor = context3.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, "_id = ?", new String[]{eventId}, null);
                    if (eventCursor != null) {
                        try {
                            // Posting and returning inside the try still runs both finally blocks,
                            // so both cursors are closed and the disabled result below is not
                            // posted as well.
                            if (eventCursor.moveToFirst()) {
                                FindModifyCalendarResult config = new FindModifyCalendarResult();
                                config.enabled = true;
                                config.calendarId = request.calendarId;
                                responder.post(config);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            eventCursor.close();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                settingsCursor.close();
            }
        }
        // Reached when there is no mapping, the event row is gone, or a lookup threw.
        FindModifyCalendarResult config = new FindModifyCalendarResult();
        config.enabled = false;
        config.calendarId = request.calendarId;
        responder.post(config);
    }

    /**
     * Builds one new event from a list of JSON changes, with request fields as fallbacks. It then
     * points the mapping for request.calendarId at that event, adds a reminder when request.remind
     * is zero or more, and adds attendee rows from a JSON array. An empty
     * AddModifyCalendarResponse is posted once all of these writes have run.
     */
    @Subscribe
    public void addModifyCalendar(AddModifyCalendarRequest request) {
        String title = null;
        String location = null;
        // -1 marks a date as not yet supplied; a change whose after value is itself -1 is treated
        // as no value.
        long startDate = -1;
        String attendees = null;
        long endDate = -1;
        String description = null;
        // If a change fails to parse, the loop stops but the fields collected so far are kept.
        if (request.changes != null) {
            try {
                // The first change carrying a value for a field wins
                for (int i = 0; i < request.changes.length(); i++) {
                    JSONObject content = request.changes.getJSONObject(i).getJSONObject("content");
                    if (content.has("name") && content.getJSONObject("name").has("after") && title == null) {
                        title = content.getJSONObject("name").getString("after");
                    }
                    if (content.has("location") && content.getJSONObject("location").has("after") && location == null) {
                        location = content.getJSONObject("location").getString("after");
                    }
                    if (content.has("attendees") && content.getJSONObject("attendees").has("after") && attendees == null) {
                        attendees = content.getJSONObject("attendees").getString("after");
                    }
                    if (content.has("startDate") && content.getJSONObject("startDate").has("after") && startDate == -1) {
                        startDate = content.getJSONObject("startDate").getLong("after");
                    }
                    if (content.has("endDate") && content.getJSONObject("endDate").has("after") && endDate == -1) {
                        endDate = content.getJSONObject("endDate").getLong("after");
                    }
                    if (content.has("description") && content.getJSONObject("description").has("after") && description == null) {
                        description = content.getJSONObject("description").getString("after");
                    }
                }
            } catch (Exception e) {
            }
        }
        // Fields that no change supplied fall back to the request, e.g. a change with only
        // name.after keeps request.eventLocation.
        if (title == null) {
            title = request.eventName;
        }
        if (location == null) {
            location = request.eventLocation;
        }
        if (startDate == -1) {
            startDate = request.startDate;
        }
        if (endDate == -1) {
            endDate = request.endDate;
        }
        if (attendees == null) {
            attendees = request.attendees;
        }
        if (description == null) {
            description = request.eventDescription;
        }
        // As in createEvent, the first calendar listed by the provider hosts the event, or an
        // empty string when there is none.
        Cursor calendarsCursor = context3.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"), null, null, null, null);
        String calendarRowId;
        if (calendarsCursor != null) {
            try {
                calendarRowId = calendarsCursor.moveToFirst() ? calendarsCursor.getString(calendarsCursor.getColumnIndex("_id")) : "";
            } finally {
                calendarsCursor.close();
            }
        } else {
            calendarRowId = "";
        }
        ContentValues contentValues = new ContentValues();
        if (!TextUtils.isEmpty(title)) {
            contentValues.put("title", title);
        }
        if (!TextUtils.isEmpty(location)) {
            contentValues.put("eventLocation", location);
        }
        // The timezone comes only from the request, since no change field supplies one.
        if (!TextUtils.isEmpty(request.timezone)) {
            contentValues.put("eventTimezone", request.timezone);
        } else {
            contentValues.put("eventTimezone", Time.getCurrentTimezone());
        }
        contentValues.put("dtstart", Long.valueOf(startDate));
        contentValues.put("dtend", Long.valueOf(endDate));
        contentValues.put("calendar_id", calendarRowId);
        if (!TextUtils.isEmpty(description)) {
            contentValues.put("description", description);
        }
        // remind of zero or more is written as the reminder minutes, e.g. 10 gives a 10-minute
        // reminder; a negative value means no reminder row.
        boolean hasAlarm = request.remind >= 0;
        contentValues.put("hasAlarm", Integer.valueOf(hasAlarm ? 1 : 0));
        String lastPathSegment = context3.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), contentValues).getLastPathSegment();
        // Upsert keyed by request.calendarId, so a later findModifyCalendar or modifyCalendar
        // reaches this new event.
        Cursor settingsCursor = context3.getContentResolver().query(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, null, "calendar_id =? ", new String[]{String.valueOf(request.calendarId)}, null);
        boolean exists = false;
        if (settingsCursor != null) {
            try {
                if (settingsCursor.moveToFirst()) {
                    exists = true;
                }
            } catch (Exception e) {
            } finally {
                settingsCursor.close();
            }
        }
        if (exists) {
            ContentValues settingsValues = new ContentValues();
            settingsValues.put("event_id", lastPathSegment);
            context3.getContentResolver().update(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, settingsValues, "calendar_id =? ", new String[]{String.valueOf(request.calendarId)});
        } else {
            ContentValues settingsValues = new ContentValues();
            settingsValues.put("calendar_id", Long.valueOf(request.calendarId));
            settingsValues.put("event_id", lastPathSegment);
            context3.getContentResolver().insert(com.sankuai.xmpp.db.CalendarSettingsColumns.CONTENT_URI, settingsValues);
        }
        if (hasAlarm) {
            ContentValues reminderValues = new ContentValues();
            reminderValues.put("event_id", lastPathSegment);
            reminderValues.put("minutes", Integer.valueOf(request.remind));
            reminderValues.put("method", (Integer) 1);
            context3.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), reminderValues);
        }
        // Attendees that are empty or fail to parse leave the list empty, so no attendee rows are
        // written.
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(attendees)) {
                ArrayList<String> parsed = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(attendees);
                for (int i = 0; i < jsonArray.length(); i++) {
                    parsed.add(jsonArray.getString(i));
                }
                arrayList = parsed;
            }
        } catch (Exception e) {
        }
        if (arrayList != null && arrayList.size() > 0) {
            ContentValues[] valuesArray = new ContentValues[arrayList.size()];
            int index = 0;
            for (String attendeeName : arrayList) {
                ContentValues attendeeValues = new ContentValues();
                attendeeValues.put("event_id", lastPathSegment);
                attendeeValues.put("attendeeName", attendeeName);
                valuesArray[index] = attendeeValues;
                index++;
            }
            context3.getContentResolver().bulkInsert(Uri.parse("content://com.android.calendar/attendees"), valuesArray);
        }
        AddModifyCalendarResponse response = new AddModifyCalendarResponse();
        responder.post(response);
    }
}
