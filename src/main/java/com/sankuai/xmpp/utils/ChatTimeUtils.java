/*
 * Keeps, for each chat, a list of time intervals in the LostMsgActionRecordColumns content
 * provider, stored in the "time" column as JSON of the form
 * {"time":[{"timeAction":end,"timeStamp":start},...]}. At login, setChatListLoginTime stores the
 * login and last-message times in static fields. When the last-message time is nonzero, it merges
 * one interval into every chat id kept as a key in the per-user "chatid_" + uid preferences file.
 * The next setChatListItemList call waits 20 seconds on a background HandlerThread, then adds the
 * adapter's current chat ids to that file, so the following login merges into them.
 * getTimeRecords, addHistoryTimeRecords and removeTimeRecord read, adjust and rewrite one chat's
 * list, while small helpers read login, kick-off and last-message values from PreferenceHelper
 * preferences.
 */
package com.sankuai.xmpp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.db.LostMsgActionRecordColumns;
import unnamed.ChatListItem;
import unnamed.ConversationListAdapter;

public class ChatTimeUtils {
    /**
     * Created lazily by setChatListItemList; the delayed task quits it and nulls it together with
     * saveHandler, so each login gets a fresh thread.
     */
    static HandlerThread saveThread;
    private static Handler saveHandler;
    private static boolean saveScheduled = false;
    private static ArrayList<ChatListItem> chatListItems = new ArrayList<>();

    /**
     * Set by setChatListLoginTime and cleared by the first setChatListItemList call after it, so
     * the delayed save is scheduled at most once per login.
     */
    private static boolean isLogin;
    /**
     * The merge thread started by setChatListLoginTime reads loginTime and lastMsgTime when it
     * runs, not when it is created, so it sees the values of the latest call.
     */
    static long loginTime;
    static long lastMsgTime;

    /**
     * Only the first call after setChatListLoginTime schedules work; later calls just replace the
     * stored list. The task runs 20 * 1000 ms later and reads the adapter at that moment, so it
     * saves the chat ids of whatever items the adapter holds then.
     */
    public static void setChatListItemList(final Context context, ArrayList<ChatListItem> chatListItems, final ConversationListAdapter adapter) {
        DxLog.logMessage("DxValueUtils", "setChatListItemList mLoginTime : " + loginTime + ", mLastMsgTime : " + lastMsgTime + ", mIsLogin : " + isLogin);
        ChatTimeUtils.chatListItems = chatListItems;

        if (isLogin) {
            isLogin = false;
            // The thread must be started before getLooper is used to build the handler, hence this
            // order.
            if (saveThread == null) {
                saveThread = new HandlerThread("saveChatListHandler");
                saveThread.start();
            }
            if (saveHandler == null) {
                saveHandler = new Handler(saveThread.getLooper());
            }
            saveHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DxLog.logMessage("DxValueUtils", "setChatListItemList thread size :  " + adapter.getCount());
                    for (int i = 0; i < adapter.getCount(); i++) {
                        saveChatId(context, adapter.getItemAt(i).session.getChatId());
                    }
                    if (saveThread != null) {
                        saveThread.quit();
                        saveThread = null;
                        saveHandler = null;
                    }
                }
            }, 20 * 1000);
        }
    }

    /**
     * The chat id becomes a key with an empty value; only the key set matters, because
     * setChatListLoginTime passes pref.getAll().keySet() to mergeChatTimeRecords. Existing keys
     * are left untouched, and commit writes synchronously on the calling background thread.
     */
    static void saveChatId(Context context, long chatId) {
        DxLog.logMessage("DxValueUtils", "saveChatId value : " + chatId);
        SharedPreferences pref =
                context.getSharedPreferences("chatid_" + DxContext.getInstance().getUid(), Context.MODE_PRIVATE);
        if (!pref.contains(String.valueOf(chatId))) {
            pref.edit().putString(String.valueOf(chatId), "").commit();
        }
    }

    /**
     * With lastMsgTime equal to 0 the login is recorded but no merge runs. Otherwise
     * mergeChatTimeRecords gets every saved chat id, with startTime = loginTime and endTime =
     * lastMsgTime, on a new thread using the application context.
     */
    public static void setChatListLoginTime(final Context context, long time, long lastMsgTime) {
        DxLog.logMessage("DxValueUtils", "setChatListLoginTime loginTime : " + time + ", lastMsgTime : " + lastMsgTime);
        loginTime = time;
        ChatTimeUtils.lastMsgTime = lastMsgTime;
        isLogin = true;
        if (lastMsgTime != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences pref =
                            context.getSharedPreferences("chatid_" + DxContext.getInstance().getUid(), Context.MODE_PRIVATE);
                    mergeChatTimeRecords(pref.getAll().keySet(), context.getApplicationContext(), loginTime, ChatTimeUtils.lastMsgTime);
                }
            }).start();
        }
    }

    /**
     * Adds the interval (timeStamp = startTime, timeAction = endTime) to each id's record. The IN
     * list is built by joining the ids with commas, and size counts down so the last id gets the
     * closing bracket: ids {5, 9} give "chatid in (5,9)". Ids are inserted unquoted, so they are
     * expected to be numeric chat id strings.
     */
    public static void mergeChatTimeRecords(Set<String> ids, Context context, long startTime, long endTime) {
        // an empty IN list is not valid SQL
        if (ids.isEmpty()) {
            return;
        }
        // Maps each found chatid, read as a long and turned back into a string so it matches the
        // id form, to the pair (time JSON, action).
        Map<String, Pair<String, String>> chatIdMap = new HashMap<>();
        String whereStr = "chatid in (";
        int size = ids.size() - 1;
        for (String id : ids) {
            if (size == 0) {
                whereStr = whereStr + id + ")";
            } else {
                whereStr = whereStr + id + ",";
            }
            size--;
        }

        String[] projection = {"chatid", "time", "action"};
        Cursor cursor = context.getContentResolver().query(LostMsgActionRecordColumns.CONTENT_URI, projection, whereStr, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                String time = cursor.getString(1);
                chatIdMap.put(String.valueOf(cursor.getLong(0)), new Pair<String, String>(time, cursor.getString(2)));
            }
            cursor.close();
        }

        ArrayList<ContentValues> insertList = new ArrayList<>();
        // An id with no row gets a one-interval record. An id with a row gets its merged list and
        // keeps its action value, and both kinds are written in one bulkInsert.
        for (String id : ids) {
            if (!(chatIdMap.containsKey(id))) {
                try {
                    JSONObject jsonJbject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsontime = new JSONObject();
                    jsontime.put("timeAction", endTime);
                    jsontime.put("timeStamp", startTime);
                    jsonArray.put(jsontime);
                    jsonJbject.put("time", jsonArray);

                    ContentValues value = new ContentValues();
                    value.put("time", jsonJbject.toString());
                    value.put("chatid", id);
                    insertList.add(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(chatIdMap.get(id).first);
                    JSONObject jsonTime;
                    JSONArray jsonArray = jsonObject.getJSONArray("time");
                    int count = jsonArray.length();
                    long timeAction = 0;
                    // Drops entries whose timeStamp is 0, remembering their timeAction, and
                    // entries whose timeAction already equals endTime, so the same interval is not
                    // added twice. Because removeJsonArrayItem returns a shortened copy, i and
                    // count step back after each removal. Example: [{ts:0,ta:100},{ts:50,ta:200}]
                    // with endTime 200 removes both, leaving timeAction = 100.
                    for (int i = 0; i < count; i++) {
                        jsonTime = jsonArray.getJSONObject(i);
                        long mStartTime = jsonTime.getLong("timeStamp");
                        if (mStartTime == 0) {
                            timeAction = jsonTime.getLong("timeAction");
                            jsonArray = removeJsonArrayItem(jsonArray, i);
                            i--;
                            count--;
                            continue;
                        }
                        if (endTime == jsonTime.getLong("timeAction")) {
                            jsonArray = removeJsonArrayItem(jsonArray, i);
                            i--;
                            count--;
                        }
                    }

                    jsonObject.put("time", jsonArray);
                    JSONObject jsontime = new JSONObject();
                    // If a zero-start entry was found, its timeAction ends the new interval in
                    // place of endTime; with several such entries the last one wins. In the
                    // example above, {timeAction:100, timeStamp:startTime} is appended.
                    if (timeAction == 0) {
                        jsontime.put("timeAction", endTime);
                    } else {
                        jsontime.put("timeAction", timeAction);
                    }
                    jsontime.put("timeStamp", startTime);
                    jsonArray.put(jsontime);
                    jsonObject.put("time", jsonArray);
                    ContentValues value = new ContentValues();
                    value.put("time", jsonObject.toString());
                    value.put("chatid", id);
                    value.put("action", chatIdMap.get(id).second);
                    insertList.add(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Skipped when nothing is to be written, for example when every existing record failed to
        // parse.
        if (insertList.size() > 0) {
            ContentValues[] values = new ContentValues[insertList.size()];
            for (int i = 0; i < insertList.size(); i++) {
                values[i] = insertList.get(i);
            }
            context.getContentResolver().bulkInsert(LostMsgActionRecordColumns.CONTENT_URI, values);
        }
    }

    /**
     * Returns the last element of getTimeRecords' sorted list, or null when the chat has no stored
     * intervals. A null last element is replaced by an entry built from the stored "login_in_time"
     * and the kick-off time.
     */
    public static TimedEntry getLastTimeRecord(Context context, long chatId) {
        List<TimedEntry> records = getTimeRecords(context, chatId);
        TimedEntry lastRecord = null;
        if (records.size() > 0) {
            lastRecord = records.get(records.size() - 1);
            if (null == lastRecord) {
                lastRecord = new TimedEntry();
                SharedPreferences spf = PreferenceHelper.getPreferences(context);
                long startTime = spf.getLong("login_in_time", 0L);
                long endTime = getKickOffTime(context);
                lastRecord.setStartTime(startTime);
                lastRecord.setEndTime(endTime);
            }
        }
        return lastRecord;
    }

    /**
     * Copies every element except the one at position into a new array and leaves the input
     * unchanged. A position below 0 or above length gives an empty array, and a position equal to
     * length copies everything. An element that is not a JSON object is logged and left out.
     */
    public static JSONArray removeJsonArrayItem(JSONArray arrays, int position) {
        JSONArray newArrays = new JSONArray();
        if (position < 0 || position > arrays.length()) {
            return newArrays;
        }
        for (int i = 0; i < position; i++) {
            try {
                newArrays.put(arrays.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = position + 1; i < arrays.length(); i++) {
            try {
                newArrays.put(arrays.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newArrays;
    }

    /**
     * Parses only the first matching row, mapping timeAction to the end time and timeStamp to the
     * start time. Values are read with getString and then parsed, so numbers stored as JSON
     * numbers or as strings both work. On a JSON error the entries parsed so far are kept. No row
     * gives an empty list, and the result is sorted by TimedEntry's natural order.
     */
    public static List<TimedEntry> getTimeRecords(Context context, long chatId) {
        String[] projection = {"chatid", "action", "time"};
        String[] selectionArgs = {String.valueOf(chatId)};
        Cursor cursor = context.getContentResolver().query(LostMsgActionRecordColumns.CONTENT_URI, projection, "chatid = ?", selectionArgs, null);
        List<TimedEntry> timeRecordList = new ArrayList<>();
        if (null != cursor && cursor.moveToFirst() && cursor.getCount() > 0) {
            String time = cursor.getString(cursor.getColumnIndex("time"));
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;
            try {
                jsonObject = new JSONObject(time);
                jsonArray = jsonObject.getJSONArray("time");
                for (int i = 0; i < jsonArray.length(); i++) {
                    TimedEntry record = new TimedEntry();
                    JSONObject jsonTime = jsonArray.getJSONObject(i);
                    long timeAction = Long.valueOf(jsonTime.getString("timeAction"));
                    long timeStamp = Long.valueOf(jsonTime.getString("timeStamp"));
                    record.setEndTime(timeAction);
                    record.setStartTime(timeStamp);
                    timeRecordList.add(record);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (timeRecordList.size() > 0) {
            Collections.sort(timeRecordList);
        }
        return timeRecordList;
    }

    /**
     * 0 when no kick-off time was ever stored.
     */
    public static long getKickOffTime(Context context) {
        SharedPreferences spf = PreferenceHelper.getPreferences(context);
        return spf.getLong("kick_off_time", 0L);
    }

    /**
     * Rewrites only the time column of the chat's rows, leaving action as it is; insertTimeRecord
     * below creates a row without an action.
     */
    private static void updateTimeRecord(Context context, long chatId, String jsonTime) {
        String[] selectionArgs = {String.valueOf(chatId)};
        ContentValues value = new ContentValues();
        value.put("chatid", chatId);
        value.put("time", jsonTime);
        context.getContentResolver().update(LostMsgActionRecordColumns.CONTENT_URI, value, "chatid = ?", selectionArgs);
    }

    private static void insertTimeRecord(Context context, long chatId, String jsonTime) {
        ContentValues value = new ContentValues();
        value.put("chatid", chatId);
        value.put("time", jsonTime);
        context.getContentResolver().insert(LostMsgActionRecordColumns.CONTENT_URI, value);
    }

    /**
     * Merges the caller's intervals into the stored list relative to mTimestamp, keyed by end
     * time, so at most one interval survives per end time. Afterwards it writes the list back and
     * replaces timeRecordList's contents with the result. An existing row is updated; otherwise a
     * new one is inserted.
     */
    public static void addHistoryTimeRecords(Context context, long chatId, List<TimedEntry> timeRecordList, long mTimestamp) {
        String[] projection = {"chatid", "action", "time"};
        String[] selectionArgs = {String.valueOf(chatId)};
        Cursor cursor = context.getContentResolver().query(LostMsgActionRecordColumns.CONTENT_URI, projection, "chatid = ?", selectionArgs, null);
        Map<String, TimedEntry> timeRecordMap = new HashMap<>();
        boolean isNeedUpdate = false;
        JSONObject jsonFinalObject = null;
        JSONArray jsonArray = null;
        if (null != cursor) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                String time = cursor.getString(cursor.getColumnIndex("time"));
                isNeedUpdate = true;
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonFinalObject = new JSONObject(time);
                    jsonArray = jsonObject.getJSONArray("time");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonTime = jsonArray.getJSONObject(i);

                        TimedEntry record = new TimedEntry();

                        long timeAction = Long.valueOf(jsonTime.getString("timeAction"));
                        long timeStamp = Long.valueOf(jsonTime.getString("timeStamp"));
                        record.setEndTime(timeAction);
                        record.setStartTime(timeStamp);

                        timeRecordMap.put(String.valueOf(record.getEndTime()), record);
                    }

                    DxLog.logMessage("DxValueUtils", "removeTimeStap before del jsonArray : " + jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        int size = timeRecordList.size();
        for (int i = 0; i < size; i++) {
            TimedEntry timeRecord = timeRecordList.get(i);

            // mTimestamp before both ends drops the stored interval with this end time; mTimestamp
            // strictly between end and start adds or replaces it; any other case leaves the map as
            // is. Example: mTimestamp 150 keeps {start 200, end 100} under "100" and removes key
            // "250" for {start 300, end 250}.
            if ((mTimestamp < timeRecord.getEndTime() && mTimestamp < timeRecord.getStartTime())) {
                if (timeRecordMap.containsKey(String.valueOf(timeRecord.getEndTime()))) {
                    timeRecordMap.remove(String.valueOf(timeRecord.getEndTime()));
                }
            } else if (mTimestamp < timeRecord.getStartTime() && mTimestamp > timeRecord.getEndTime()) {
                timeRecordMap.put(String.valueOf(timeRecord.getEndTime()), timeRecord);
                DxLog.logForObject("DxValueUtils", "addHistoryMessages mTimestamp : " + mTimestamp + ", getActionTime : " + timeRecord.getEndTime());
            }
        }

        // The caller's list is refilled in HashMap iteration order, so unlike getTimeRecords the
        // result is not sorted.
        timeRecordList.clear();
        try {
            if (null == jsonFinalObject) {
                jsonFinalObject = new JSONObject();
            }
            JSONArray newJsonArray = new JSONArray();

            int i = 0;
            Set<Map.Entry<String, TimedEntry>> entrySet = timeRecordMap.entrySet();
            for (Map.Entry<String, TimedEntry> item : entrySet) {
                JSONObject jo = new JSONObject();
                timeRecordList.add(item.getValue());
                jo.put("timeAction", item.getValue().getEndTime());
                jo.put("timeStamp", item.getValue().getStartTime());
                newJsonArray.put(i, jo);
                ++i;
            }
            jsonFinalObject.put("time", newJsonArray);

            if (isNeedUpdate) {
                updateTimeRecord(context, chatId, jsonFinalObject.toString());
            } else {
                insertTimeRecord(context, chatId, jsonFinalObject.toString());
            }
        } catch (JSONException e) {
        }
    }

    /**
     * True only when the stored action is "action_quit"; a missing key falls back to
     * "action_default" and gives false.
     */
    public static boolean isKickOffQuit(Context context) {
        String action = PreferenceHelper.getPreferences(context).getString("action_kick_off", "action_default");
        return "action_quit".equals(action);
    }

    public static void clearKickOffAction(Context context) {
        SharedPreferences spf = PreferenceHelper.getPreferences(context);
        SharedPreferences.Editor editor = spf.edit().remove("action_kick_off");
        PreferenceHelper.applyEditor(editor);
    }

    /**
     * 0 when no last-message time has been stored.
     */
    public static long getLastMsgTime(Context context) {
        SharedPreferences spf = PreferenceHelper.getPreferences(context);
        return spf.getLong("last_msg_time", 0L);
    }

    /**
     * Rewrites the stored list without entries whose timeAction equals record's end time, then
     * replaces timeRecordList's contents with the survivors, in stored order. If no row exists,
     * nothing is written and the caller's list is unchanged. If every entry matches, "time"
     * becomes an empty array.
     */
    public static void removeTimeRecord(Context context, long chatId, TimedEntry record, List<TimedEntry> timeRecordList) {

        DxLog.logMessage("DxValueUtils", "removeTimeStap chatid : " + chatId);

        String[] projection = {"chatid", "action", "time"};
        String[] selectionArgs = {String.valueOf(chatId)};
        Cursor cursor = context.getContentResolver().query(LostMsgActionRecordColumns.CONTENT_URI, projection, "chatid = ?", selectionArgs, null);
        if (null != cursor) {
            JSONArray jsonArray = null;
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                String time = cursor.getString(cursor.getColumnIndex("time"));
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(time);
                    jsonArray = jsonObject.getJSONArray("time");
                    DxLog.logMessage("DxValueUtils", "removeTimeStap before del jsonArray : " + jsonArray);
                    int length = jsonArray.length();
                    List<TimedEntry> timeRecordTempList = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        if (!jsonObject1.get("timeAction").equals(record.getEndTime())) {
                            TimedEntry timeRecord = new TimedEntry();

                            timeRecord.setEndTime(Long.valueOf(jsonObject1.getString("timeAction")));
                            timeRecord.setStartTime(Long.valueOf(jsonObject1.getString("timeStamp")));

                            timeRecordTempList.add(timeRecord);
                        }
                    }

                    JSONArray newJsonArray = new JSONArray();
                    if (timeRecordTempList.size() > 0) {
                        for (int i = 0; i < timeRecordTempList.size(); i++) {
                            JSONObject jo = new JSONObject();
                            jo.put("timeAction", timeRecordTempList.get(i).getEndTime());
                            jo.put("timeStamp", timeRecordTempList.get(i).getStartTime());
                            newJsonArray.put(i, jo);
                        }
                        jsonObject.put("time", newJsonArray);
                    } else {
                        jsonObject.put("time", newJsonArray);
                    }

                    timeRecordList.clear();
                    timeRecordList.addAll(timeRecordTempList);
                    DxLog.logMessage("DxValueUtils", "removeTimeStap after del jsonArray : " + jsonArray);
                    updateTimeRecord(context, chatId, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }


    }
}
