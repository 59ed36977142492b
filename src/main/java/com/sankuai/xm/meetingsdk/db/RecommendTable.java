/*
 * Keeps recommended rooms in room_recommendation, each row holding a vlid and a json_ext string,
 * and caches nothing, which is why clear() is empty. Reads query the table directly.
 * addRecommendRoom chooses between insert and update by first fetching the row through
 * getRecommendInfo. The plural add and delete methods group their work into one transaction. Row
 * methods are synchronized on the instance, so the nested probe reuses the lock already held.
 */
package com.sankuai.xm.meetingsdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.meetingsdk.model.RoomRecommendInfo;
import com.sankuai.xm.meetingsdk.util.MeetingLog;

import java.util.ArrayList;

public class RecommendTable implements ITable {

    final DBService dbService;

    public RecommendTable(DBService service) {
        dbService = service;
    }

    @Override
    public void clear() {

    }

    /**
     * Returns all rows in unspecified order, or null when the database is closed, no rows exist,
     * or vlid is not a column; an empty list is never returned.
     */
    public synchronized ArrayList<RoomRecommendInfo> getRecommendRooms() {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            return null;
        }

        String[] columns = null;
        String where = null;
        String[] selectionArgs = null;
        String orderBy = null;

        Cursor cursor = dbService.mDB.query("room_recommendation",
                columns, where, selectionArgs, null, null, orderBy, null);
        if (cursor == null) {
            MeetingLog.error("DBService.getRecommendRooms, cursor == null for table mine room");
            return null;
        } else if (cursor.getCount() == 0) {
            MeetingLog.error("DBService.getRecommendRooms, rows==0");
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        // Todo:考虑如果有很多，需要分片读取？
        final int col_vlid = cursor.getColumnIndex("vlid");
        final int col_json_ext = cursor.getColumnIndex("json_ext");

        if (col_vlid < 0) {
            cursor.close();
            return null;
        }

        ArrayList<RoomRecommendInfo> roomRecommendInfos = new ArrayList<>();
        do {
            RoomRecommendInfo item = new RoomRecommendInfo();
            item.vlid = cursor.getInt(col_vlid);
            item.json_ext = cursor.getString(col_json_ext);

            roomRecommendInfos.add(item);
        } while (cursor.moveToNext());

        if (cursor != null) {
            cursor.close();
        }

        return roomRecommendInfos;
    }

    /**
     * Queries with the id bound as a string; if more than one row matches, the last one read wins.
     * Null means a closed database or no match.
     */
    public synchronized RoomRecommendInfo getRecommendInfo(int vlid) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            return null;
        }

        String[] columns = null;
        String where = "vlid=?";
        String[] selectionArgs = new String[]{Integer.toString(vlid)};
        String orderBy = null;

        Cursor cursor = dbService.mDB.query("room_recommendation",
                columns, where, selectionArgs, null, null, orderBy, null);
        if (cursor == null) {
            MeetingLog.error("DBService.getRecommendInfo, cursor == null for table room collection");
            return null;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();

        final int col_vlid = cursor.getColumnIndex("vlid");
        final int col_json_ext = cursor.getColumnIndex("json_ext");

        if (col_vlid < 0) {
            cursor.close();
            return null;
        }

        RoomRecommendInfo item = null;
        do {
            item = new RoomRecommendInfo();
            item.vlid = cursor.getInt(col_vlid);
            item.json_ext = cursor.getString(col_json_ext);
        } while (cursor.moveToNext());

        if (cursor != null) {
            cursor.close();
        }

        return item;
    }

    /**
     * Only a positive vlid is written. The existing-row probe picks the branch: vlid 15 absent
     * means an insert of vlid and json_ext, present means an update of both where vlid="15".
     * Exceptions from either call are logged and dropped.
     */
    public synchronized void addRecommendRoom(RoomRecommendInfo item) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.addRecommendRoom, mDB is null or is not open");
            return;
        }

        if (item == null || item.vlid <= 0) {
            MeetingLog.error("DBService.addRecommendRoom, item is null or item's vlid is invalid");
            return;
        }


        RoomRecommendInfo oldData = getRecommendInfo(item.vlid);

        if (oldData == null) {
            final ContentValues values = new ContentValues();
            values.put("vlid", item.vlid);
            values.put("json_ext", item.json_ext);
            try {
                dbService.mDB.insert("room_recommendation", null, values);
            } catch (Exception ex) {
                MeetingLog.error("DBService.addRecommendRoom, e=" + ex.getMessage());
            }
        } else {
            final ContentValues values = new ContentValues();
            values.put("vlid", item.vlid);
            values.put("json_ext", item.json_ext);

            try {
                dbService.mDB.update("room_recommendation", values, "vlid=?",
                        new String[]{Integer.toString(item.vlid)});
            } catch (Exception ex) {
                MeetingLog.error("DBService.addRecommendRoom, ex=" + ex.toString());
            }

        }
    }


    /**
     * For more than one item the writes share a transaction; finally ends it, committing only when
     * setTransactionSuccessful ran. Because addRecommendRoom catches its own database errors, a
     * failed row does not undo the others.
     */
    public synchronized void addRecommendRooms(ArrayList<RoomRecommendInfo> items) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.addRecommendRooms, mDB is null or is not open");
            return;
        }

        if (items == null || items.isEmpty()) {
            return;
        }

        if (items.size() <= 1) {
            for (final RoomRecommendInfo item : items) {
                addRecommendRoom(item);
            }
        } else {
            dbService.mDB.beginTransaction();
            try {
                for (final RoomRecommendInfo item : items) {
                    addRecommendRoom(item);
                }
                dbService.mDB.setTransactionSuccessful();
            } finally {
                dbService.mDB.endTransaction();
            }
        }
    }

    /**
     * Removes the row for one vlid; a missing row is not an error.
     */
    public synchronized void deleteRecommendRoom(int vlid) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.deleteRecommendRoom, mDB is null");
            return;
        }

        try {
            dbService.mDB.delete("room_recommendation", "vlid=?",
                    new String[]{Integer.toString(vlid)});
        } catch (Exception ex) {
            MeetingLog.error("DBService.deleteRecommendRoom, e=" + ex.getMessage());
        }

    }

    /**
     * The transaction is opened even for a one-element list. If iteration throws, for example on a
     * null list or when a null Integer is unboxed, the catch logs it and returns, and the
     * uncommitted deletes are discarded when finally ends the transaction.
     */
    public synchronized void deleteRecommendRooms(ArrayList<Integer> vlids) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.deleteRecommendRooms, mDB is null");
            return;
        }

        try {
            dbService.mDB.beginTransaction();
            for (int item : vlids) {
                dbService.mDB.delete("room_recommendation", "vlid=?",
                        new String[]{Integer.toString(item)});
            }
            dbService.mDB.setTransactionSuccessful();
        } catch (Exception ex) {
            MeetingLog.error("DBService.deleteRecommendRooms, e=" + ex.getMessage());
            return;
        } finally {
            // Only ends a transaction that is actually open, which covers a failure in
            // beginTransaction.
            if (dbService.mDB.inTransaction()) {
                dbService.mDB.endTransaction();
            }
        }
    }

    /**
     * Deletes all recommendation rows without taking the instance lock.
     */
    public void clearAllDBData() {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService clearAllDBData, mDB is null or is not open");
            return;
        }

        dbService.mDB.delete("room_recommendation", null, null);

    }
}
