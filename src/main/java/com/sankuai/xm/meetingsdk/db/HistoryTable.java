/*
 * Stores which rooms were visited and when, as vlid plus last_assess_stamp rows in the history
 * table, with no in-memory state, so clear() has nothing to do. Writes go through replace, so a
 * row that clashes on a unique key is overwritten instead of rejected. Reads return rows newest
 * first, and clearOldDatas drops entries older than one day.
 */
package com.sankuai.xm.meetingsdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.meetingsdk.model.HistoryItem;
import com.sankuai.xm.meetingsdk.util.MeetingLog;

import java.util.ArrayList;
import java.util.Collection;

public class HistoryTable implements ITable {
    public static final int MAX_ITEM_COUNT = 1000;
    /**
     * 60*60*1000*24 = 86,400,000 ms, well within int range.
     */
    private static final int max_milis_to_delete = 60 * 60 * 1000 * 24;// 一天

    final DBService dbService;

    public HistoryTable(DBService service) {
        dbService = service;
    }

    @Override
    public void clear() {

    }

    /**
     * Returns null, never an empty list, when the database is closed, the table has no rows, or
     * the vlid column is missing, so callers must check for null.
     */
    public synchronized ArrayList<HistoryItem> getHistory() {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.getHistory, mDB is null or is not open");
            return null;
        }

        final String[] columns = null;
        final String where = null;
        final String[] selectionArgs = null;
        // SQLite column names are case-insensitive, so this upper-case name sorts by
        // last_assess_stamp.
        final String orderBy = "LAST_ASSESS_STAMP desc";

        final Cursor cursor = dbService.mDB.query("history", columns,
                where, selectionArgs, null, null, orderBy, null);

        if (cursor == null) {
            MeetingLog.error("DBService.getHistory, cursor == null for table history");
            return null;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        final int col_uid = cursor.getColumnIndex("vlid");
        final int lastAccessTs = cursor.getColumnIndex("last_assess_stamp");

        if (col_uid < 0) {
            MeetingLog.error("DBService.getHistory, col_uid<0, return");
            cursor.close();
            return null;
        }

        // Rows are appended in cursor order, so the list keeps the newest-first order of the
        // query.
        ArrayList<HistoryItem> historyItems = new ArrayList<>();
        do {
            HistoryItem st = new HistoryItem();
            st.vlid = cursor.getInt(col_uid);
            st.lastAssessTs = cursor.getLong(lastAccessTs);
            historyItems.add(st);
        } while (cursor.moveToNext());

        if (cursor != null) {
            cursor.close();
        }

        return historyItems;
    }

    /**
     * Only vlid 0 is refused; negative ids pass. A failed replace is logged and swallowed.
     */
    public synchronized void addHistory(HistoryItem st) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.addHistory, mDB is null or is not open");
            return;
        }

        if (st == null || dbService.mDB == null) {
            return;
        }

        if (st.vlid == 0) {
            MeetingLog.error("DBService.addHistory, invalid uid=" + st.vlid);
            return;
        }

        final ContentValues values = new ContentValues();
        values.put("vlid", st.vlid);
        values.put("last_assess_stamp", st.lastAssessTs);

        try {
            dbService.mDB.replace("history", null, values);
        } catch (Exception ex) {
            MeetingLog.error("DBService.addHistory, e=" + ex.getMessage());
        }
    }

    /**
     * Two or more items are written inside one transaction; a single item is written directly.
     */
    public synchronized void addHistoryList(Collection<HistoryItem> historyItems) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.addHistoryList, mDB is null or is not open");
            return;
        }

        if (historyItems == null || historyItems.isEmpty()) {
            return;
        }

        if (historyItems.size() <= 1) {
            for (final HistoryItem item : historyItems) {
                addHistory(item);
            }
        } else {
            dbService.mDB.beginTransaction();
            for (final HistoryItem item : historyItems) {
                addHistory(item);
            }
            dbService.mDB.setTransactionSuccessful();
            dbService.mDB.endTransaction();
        }
    }

    /**
     * COUNT(*) always yields one row, so the result is that count, or 0 when the database is
     * closed.
     */
    public int getDataCount() {
        int totalCount = 0;
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService getDataCount, mDB is null or is not open");
            return totalCount;
        }

        String sql = "SELECT COUNT(*) FROM history";
        final Cursor cursor = dbService.mDB.rawQuery(sql, null);
        if (cursor == null) {
            MeetingLog.error("DBService getDataCount, cursor == null for table history");
            return totalCount;
        } else if (cursor.getCount() == 0) {
            MeetingLog.error("DBService getDataCount, rows==0");
            cursor.close();
            return totalCount;

        }

        cursor.moveToFirst();
        totalCount = cursor.getInt(0);
        cursor.close();

        return totalCount;
    }

    /**
     * Deletes rows whose last_assess_stamp, in milliseconds as from currentTimeMillis, is more
     * than one day old: at now = 1,000,000,000,000 the cutoff is 999,913,600,000, and only stamps
     * below it are removed.
     */
    public void clearOldDatas() {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService clearOldDatas, mDB is null or is not open");
            return;
        }

        final long nowStamp = System.currentTimeMillis();
        final long millis = nowStamp - max_milis_to_delete;
        dbService.mDB.delete("history", " last_assess_stamp < ?",
                new String[]{String.valueOf(millis)});

    }

    /**
     * Removes every history row unconditionally.
     */
    public void clearAllDBData() {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService clearAllDBData, mDB is null or is not open");
            return;
        }

        dbService.mDB.delete("history", null, null);

    }
}
