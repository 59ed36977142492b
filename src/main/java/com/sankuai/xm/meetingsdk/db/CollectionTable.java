/*
 * Keeps the user's collected rooms from room_collection both in SQLite and in a HashMap keyed by
 * vlid, so reads never touch the database. DBService builds it and calls loadAllData at once to
 * fill the map. After that, add and delete write the row first and then copy the change into the
 * map. Every method except clearAllDBData synchronizes on the instance, so each call updates the
 * map and the table together.
 */
package com.sankuai.xm.meetingsdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.meetingsdk.model.RoomCollectionInfo;
import com.sankuai.xm.meetingsdk.util.MeetingLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CollectionTable implements ITable {

    final DBService dbService;
    /**
     * Mirror of room_collection keyed by vlid; a later row or add with the same vlid replaces the
     * earlier entry.
     */
    private HashMap<Integer, RoomCollectionInfo> mData;

    public CollectionTable(DBService service) {
        dbService = service;
        mData = new HashMap<>();
    }

    @Override
    public void clear() {
        // Empties only the map; rows in room_collection stay until clearAllDBData runs.
        mData.clear();
    }

    /**
     * Reads every row of room_collection into mData. It returns with the map untouched when the
     * database is closed, the table is empty, or the vlid column is absent.
     */
    final synchronized void loadAllData() {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            return;
        }

        String[] columns = null;
        String where = null;
        String[] selectionArgs = null;
        String orderBy = null;

        Cursor cursor = dbService.mDB.query("room_collection",
                columns, where, selectionArgs, null, null, orderBy, null);
        if (cursor == null) {
            MeetingLog.error("DBService.getCollection, cursor == null for table room_collection");
            return;
        } else if (cursor.getCount() == 0) {
            MeetingLog.error("DBService.getCollection, rows==0");
            cursor.close();
            return;

        }

        // The row count was already checked to be non-zero, so the cursor can be moved onto the
        // first row before the do-while reads it.
        cursor.moveToFirst();
        // Todo:考虑如果有很多，需要分片读取？
        final int col_vlid = cursor.getColumnIndex("vlid");
        final int col_remark = cursor.getColumnIndex("remark");
        final int col_json_ext = cursor.getColumnIndex("json_ext");

        if (col_vlid < 0) {
            cursor.close();
            return;
        }

        do {
            RoomCollectionInfo item = new RoomCollectionInfo();
            item.vlid = cursor.getInt(col_vlid);
            item.remark = cursor.getString(col_remark);
            item.json_ext = cursor.getString(col_json_ext);

            mData.put(item.vlid, item);
        } while (cursor.moveToNext());

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Builds a new list from the map on each call, so adding to or removing from it leaves mData
     * alone; order follows HashMap iteration, not database order.
     */
    public synchronized ArrayList<RoomCollectionInfo> getCollection() {
        final ArrayList<RoomCollectionInfo> list = new ArrayList<>();
        for (Map.Entry<Integer, RoomCollectionInfo> entry : mData.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * Answered from the map alone; returns null when the vlid was never loaded or added.
     */
    public synchronized RoomCollectionInfo getRoomCollectionInfo(int vlid) {
        return mData.get(vlid);
    }

    /**
     * Upserts one row, choosing insert or update by whether the vlid is already in mData rather
     * than by querying the table. For vlid 42 absent from the map the row is inserted; a second
     * call with 42 runs an update with "vlid=?" bound to "42".
     */
    public synchronized void addRoomCollectionInfo(RoomCollectionInfo item) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.addRoomCollectionInfo, mDB is null or is not open");
            return;
        }

        // vlid must be positive; zero or negative ids are logged and ignored.
        if (item == null || item.vlid <= 0) {
            MeetingLog.error("DBService.addRoomCollectionInfo, item is null or item's vlid is invalid");
            return;
        }

        RoomCollectionInfo oldData = mData.get(item.vlid);
        if (oldData == null) {
            final ContentValues values = new ContentValues();
            values.put("vlid", item.vlid);
            values.put("remark", item.remark);
            values.put("json_ext", item.json_ext);
            try {
                dbService.mDB.insert("room_collection", null, values);
            } catch (Exception ex) {
                MeetingLog.error("DBService.addRoomCollectionInfo, e=" + ex.getMessage());
            }
        } else {
            final ContentValues values = new ContentValues();
            values.put("vlid", item.vlid);
            values.put("remark", item.remark);
            values.put("json_ext", item.json_ext);

            try {
                dbService.mDB.update("room_collection", values, "vlid=?",
                        new String[]{Integer.toString(item.vlid)});
            } catch (Exception ex) {
                MeetingLog.error("DBService.addRoomCollectionInfo, ex=" + ex.toString());
            }
        }

        // Runs after either branch even when the database call threw, since those exceptions are
        // caught and only logged.
        mData.put(item.vlid, item);
    }

    /**
     * A single item is written directly; two or more share one transaction so their inserts and
     * updates commit together. The nested calls re-enter this object's lock.
     */
    public synchronized void addCollection(ArrayList<RoomCollectionInfo> roomCollectionInfos) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.addCollection, mDB is null or is not open");
            return;
        }

        if (roomCollectionInfos == null || roomCollectionInfos.isEmpty()) {
            return;
        }

        if (roomCollectionInfos.size() <= 1) {
            for (final RoomCollectionInfo item : roomCollectionInfos) {
                addRoomCollectionInfo(item);
            }
        } else {
            dbService.mDB.beginTransaction();
            for (final RoomCollectionInfo item : roomCollectionInfos) {
                addRoomCollectionInfo(item);
            }
            dbService.mDB.setTransactionSuccessful();
            dbService.mDB.endTransaction();
        }
    }

    public synchronized void deleteRoomCollectionInfo(int vlid) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.deleteRoomCollectionInfo, mDB is null");
            return;
        }

        try {
            dbService.mDB.delete("room_collection", "vlid=?", new String[]{Integer.toString(vlid)});
        } catch (Exception ex) {
            MeetingLog.error("DBService.deleteRoomCollectionInfo, e=" + ex.getMessage());
        }

        // The map entry is dropped even if the delete threw; removing a vlid that is not present
        // does nothing.
        mData.remove(vlid);
    }

    /**
     * Deletes every row but leaves mData as it is; clear() empties the map.
     */
    public void clearAllDBData() {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService clearAllDBData, mDB is null or is not open");
            return;
        }

        dbService.mDB.delete("room_collection", null, null);

    }
}
