/*
 * Persists owned rooms in room_mine with vlid, name and json_ext columns and keeps no cache, so
 * every read queries the database and clear() is empty. addMyRoomInfo is an upsert that first
 * probes getMyRoom to pick insert or update. The batch methods wrap their per-row work in a
 * transaction that commits only when the loop finishes without an escaping exception. Row methods
 * synchronize on the instance, and nested calls re-enter that lock.
 */
package com.sankuai.xm.meetingsdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.meetingsdk.model.RoomMineInfo;
import com.sankuai.xm.meetingsdk.util.MeetingLog;

import java.util.ArrayList;

public class MineRoomsTable implements ITable {

    final DBService dbService;

    public MineRoomsTable(DBService service) {
        dbService = service;
    }

    @Override
    public void clear() {

    }

    /**
     * Lists every row with no ordering clause, so row order is whatever SQLite returns. A closed
     * database, an empty table or a missing vlid column all yield null, not an empty list.
     */
    public synchronized ArrayList<RoomMineInfo> getMineRooms() {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            return null;
        }

        String[] columns = null;
        String where = null;
        String[] selectionArgs = null;
        String orderBy = null;

        Cursor cursor = dbService.mDB.query("room_mine",
                columns, where, selectionArgs, null, null, orderBy, null);
        if (cursor == null) {
            MeetingLog.error("DBService.getMineRooms, cursor == null for table mine room");
            return null;
        } else if (cursor.getCount() == 0) {
            MeetingLog.error("DBService.getMineRooms, rows==0");
            cursor.close();
            return null;

        }

        cursor.moveToFirst();
        // Todo:考虑如果有很多，需要分片读取？
        final int col_vlid = cursor.getColumnIndex("vlid");
        final int col_name = cursor.getColumnIndex("name");
        final int col_json_ext = cursor.getColumnIndex("json_ext");

        if (col_vlid < 0) {
            cursor.close();
            return null;
        }

        ArrayList<RoomMineInfo> roomMineInfos = new ArrayList<>();
        do {
            RoomMineInfo item = new RoomMineInfo();
            item.vlid = cursor.getInt(col_vlid);
            item.name = cursor.getString(col_name);
            item.json_ext = cursor.getString(col_json_ext);

            roomMineInfos.add(item);
        } while (cursor.moveToNext());

        if (cursor != null) {
            cursor.close();
        }

        return roomMineInfos;
    }

    /**
     * Looks up rows with vlid=? bound to the decimal id; if several rows match, the loop leaves
     * the last one in item.
     */
    public synchronized RoomMineInfo getMyRoom(int vlid) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            return null;
        }

        String[] columns = null;
        String where = "vlid=?";
        String[] selectionArgs = new String[]{Integer.toString(vlid)};
        String orderBy = null;

        Cursor cursor = dbService.mDB.query("room_mine",
                columns, where, selectionArgs, null, null, orderBy, null);
        if (cursor == null) {
            MeetingLog.error("DBService.getMyRoom, cursor == null for table room collection");
            return null;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();

        final int col_vlid = cursor.getColumnIndex("vlid");
        final int col_name = cursor.getColumnIndex("name");
        final int col_json_ext = cursor.getColumnIndex("json_ext");

        if (col_vlid < 0) {
            cursor.close();
            return null;
        }

        RoomMineInfo item = null;
        do {
            item = new RoomMineInfo();
            item.vlid = cursor.getInt(col_vlid);
            item.name = cursor.getString(col_name);
            item.json_ext = cursor.getString(col_json_ext);
        } while (cursor.moveToNext());

        if (cursor != null) {
            cursor.close();
        }

        return item;
    }

    /**
     * Upsert keyed by vlid, which must be positive. For vlid 7 with no stored row it inserts; once
     * the row exists, the same call updates name and json_ext where vlid="7". Database errors are
     * logged, not thrown.
     */
    public synchronized void addMyRoomInfo(RoomMineInfo item) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.addMyRoomInfo, mDB is null or is not open");
            return;
        }

        if (item == null || item.vlid <= 0) {
            MeetingLog.error("DBService.addMyRoomInfo, item is null or item's vlid is invalid");
            return;
        }

        // The probe goes to the database, since this table keeps no map.
        RoomMineInfo oldData = getMyRoom(item.vlid);
        if (oldData == null) {
            final ContentValues values = new ContentValues();
            values.put("vlid", item.vlid);
            values.put("name", item.name);
            values.put("json_ext", item.json_ext);
            try {
                dbService.mDB.insert("room_mine", null, values);
            } catch (Exception ex) {
                MeetingLog.error("DBService.addMyRoomInfo, e=" + ex.getMessage());
            }
        } else {
            final ContentValues values = new ContentValues();
            values.put("vlid", item.vlid);
            values.put("name", item.name);
            values.put("json_ext", item.json_ext);

            try {
                dbService.mDB.update("room_mine", values, "vlid=?",
                        new String[]{Integer.toString(item.vlid)});
            } catch (Exception ex) {
                MeetingLog.error("DBService.addMyRoomInfo, ex=" + ex.toString());
            }
        }
    }


    /**
     * A single item skips the transaction. For two or more, finally always ends the transaction,
     * which commits only if setTransactionSuccessful was reached; otherwise every write in the
     * batch is rolled back. Insert and update errors are caught inside addMyRoomInfo, so they
     * cause no rollback.
     */
    public synchronized void addMyRooms(ArrayList<RoomMineInfo> items) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.addMyRooms, mDB is null or is not open");
            return;
        }

        if (items == null || items.isEmpty()) {
            return;
        }

        if (items.size() <= 1) {
            for (final RoomMineInfo item : items) {
                addMyRoomInfo(item);
            }
        } else {
            dbService.mDB.beginTransaction();
            try {
                for (final RoomMineInfo item : items) {
                    addMyRoomInfo(item);
                }
                dbService.mDB.setTransactionSuccessful();
            } finally {
                dbService.mDB.endTransaction();
            }
        }
    }

    /**
     * Deleting a vlid that has no row affects nothing and raises no error.
     */
    public synchronized void deleteMyRoom(int vlid) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.deleteMyRoom, mDB is null");
            return;
        }

        try {
            dbService.mDB.delete("room_mine", "vlid=?", new String[]{Integer.toString(vlid)});
        } catch (Exception ex) {
            MeetingLog.error("DBService.deleteMyRoom, e=" + ex.getMessage());
        }
    }

    /**
     * Always uses a transaction, even for one id. A null list or a null element throws inside the
     * try, is logged, and skips setTransactionSuccessful, so deletes already made in the loop are
     * rolled back.
     */
    public synchronized void deleteMyRooms(ArrayList<Integer> vlids) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.deleteMyRooms, mDB is null");
            return;
        }

        try {
            dbService.mDB.beginTransaction();
            for (int item : vlids) {
                dbService.mDB.delete("room_mine", "vlid=?",
                        new String[]{Integer.toString(item)});
            }
            dbService.mDB.setTransactionSuccessful();
        } catch (Exception ex) {
            MeetingLog.error("DBService.deleteMyRooms, e=" + ex.getMessage());
            return;
        } finally {
            // inTransaction() covers the case where beginTransaction itself threw, so
            // endTransaction is only called on an open transaction.
            if (dbService.mDB.inTransaction()) {
                dbService.mDB.endTransaction();
            }
        }
    }

    /**
     * Empties room_mine without taking the instance lock, unlike the row methods.
     */
    public void clearAllDBData() {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService clearAllDBData, mDB is null or is not open");
            return;
        }

        dbService.mDB.delete("room_mine", null, null);

    }
}
