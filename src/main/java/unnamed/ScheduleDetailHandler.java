/*
 * Fetches one calendar event's details when an EventIdRequest arrives on the bus, and sends the
 * last cached version so unchanged data can be skipped. A successful reply whose version differs
 * is parsed into a CalendarEvent and replaces that event's row in the CalendarScheduleColumns
 * provider. The new version is then stored in preferences, and an EventSyncResult is posted on
 * mainBus. Preferences under keyPrefix plus the event id are the only state kept between requests.
 * Network errors, nonzero rescodes, parse failures and unchanged versions all end without posting
 * anything.
 */
package unnamed;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xmpp.db.CalendarScheduleColumns;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@Singleton
public class ScheduleDetailHandler extends ApiParamsController {

    /**
     * This is the preference key prefix; for event id 42 the cached version is stored under
     * schedule_detail_42.
     */
    static String keyPrefix = "schedule_detail_";

    @Inject
    public ScheduleDetailHandler(Context context, MainThreadEventBus mainEventBus, AsyncEventBus asyncEventBus, SdkManager sdkManager) {
        super(context, mainEventBus, asyncEventBus, sdkManager);
    }


    @Subscribe
    public void onScheduleDetailRequest(EventIdRequest request) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("cid", "" + request.eventId);
        // A missing entry reads as the empty string, so ver is sent only after a version has been
        // stored once.
        final String cachedVersion = PreferenceHelper.getPreferences(context).getString(keyPrefix + request.eventId, "");
        if (!TextUtils.isEmpty(cachedVersion)) {
            paramsMap.put("ver", cachedVersion);
        }

        ConfigRequest req = new ConfigRequest(AppApiUrls.getCalendarUrl(), new JSONObject(paramsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (null != response) {
                        DxLog.logForObject(ScheduleDetailHandler.this, response.toString(4));
                        // Any rescode other than 0 is dropped without posting an event.
                        if (0 == response.getInt("rescode")) {
                            JSONObject result = response.getJSONObject("data");
                            String ver = null;
                            // ver stays null when the reply has no ver key. TextUtils.equals
                            // treats "" and null as different, so such a reply always refreshes
                            // the row and never updates the cache.
                            if (result.has("ver")) {
                                ver = result.getString("ver");
                            }
                            // Only refresh the stored schedule when the server version changed
                            if (!TextUtils.equals(cachedVersion, ver)) {
                                // Every JSON read below throws JSONException on a missing key, and
                                // all of them run before the delete further down. A malformed
                                // reply therefore leaves the stored row and the cached version
                                // untouched.
                                CalendarEvent event = new CalendarEvent();

                                event.id = result.getLong("id");
                                event.name = result.getString("name");
                                event.creator = result.getLong("creator");
                                event.startDate = result.getLong("startDate");
                                event.endDate = result.getLong("endDate");
                                event.trigger = result.getString("trigger");
                                event.description = result.getString("description");
                                event.location = result.getString("location");
                                // org.json's join quotes string elements, so ["a","b"] becomes
                                // "a","b" with the quotes kept.
                                event.attendees = result.getJSONArray("attendees").join(",");
                                // Only an isCanceled value of 1 sets canceled; getInt also accepts
                                // a numeric string such as "1".
                                event.canceled = result.getInt("isCanceled") == 1 ? true : false;

                                JSONArray modify = result.getJSONArray("modify");

                                ContentValues values = new ContentValues();
                                values.put("calendar_id", event.id);
                                values.put("name", event.name);
                                values.put("creator", event.creator);
                                values.put("start_date", event.startDate);
                                values.put("end_date", event.endDate);
                                values.put("remind", event.trigger);
                                values.put("description", event.description);
                                values.put("location", event.location);
                                values.put("attendees", event.attendees);
                                // text2 keeps the raw isCanceled text rather than the boolean, and
                                // text1 below holds the modify array as JSON text.
                                values.put("text2", result.getString("isCanceled"));

                                EventSyncResult res = new EventSyncResult();
                                res.status = ResultStatus.SUCCESS;
                                res.event = event;
                                if (null != modify) {
                                    values.put("text1", modify.toString());
                                    res.modifyJson = modify.toString();
                                }
                                // eventId comes from the request, while the stored row is keyed by
                                // the id in the reply; the two ids are never compared.
                                res.eventId = request.eventId;
                                // Deleting before inserting replaces any earlier row for this
                                // calendar id instead of adding a duplicate.
                                context.getContentResolver().delete(CalendarScheduleColumns.CONTENT_URI, "calendar_id=?", new String[]{String.valueOf(event.id)});

                                context.getContentResolver().insert(CalendarScheduleColumns.CONTENT_URI, values);
                                // The version is saved only after the insert succeeds, so a failed
                                // insert makes the next request fetch again. apply writes the
                                // preference asynchronously.
                                if (ver != null) {
                                    PreferenceHelper.getPreferences(context).edit().putString(keyPrefix + request.eventId, ver).apply();
                                }
                                // The result is posted last, after the row and the version are
                                // stored.
                                mainBus.post(res);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any parse or storage exception is only printed, and no failure event is
                    // posted.
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored here, so the requester receives no event at all in that
            // case.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        requestQueue.add(req);
    }
}
