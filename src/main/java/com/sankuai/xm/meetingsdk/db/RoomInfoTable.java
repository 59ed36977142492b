/*
 * Serves room metadata by vlid from room_info, reading and writing fourteen columns per room,
 * including last_query_stamp, which clearOldDatas uses to expire rows older than one day.
 * getRoomInfo is the normal read path. getInfoFromDB always reads the table and then caches what
 * it finds, and addRoomInfo calls it to learn whether a row exists. clear() empties only the
 * cache, so dropped entries are fetched again from the table on the next read.
 */
package com.sankuai.xm.meetingsdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.meetingsdk.model.RoomInfo;
import com.sankuai.xm.meetingsdk.util.MeetingLog;

import java.util.Collection;

import unnamed.ClearableLruCache;

/**
 * Wrapper over room_info with an ClearableLruCache in front of it. Reads check the cache first, and both
 * database hits and writes are put into the cache.
 */
public class RoomInfoTable implements ITable {
    public static final int MAX_ITEM_COUNT = 1000;
    /**
     * 60*60*1000*24 = 86,400,000 ms, one day, compared against last_query_stamp.
     */
    private static final int max_milis_to_delete = 60 * 60 * 1000 * 24;//一天
    final DBService dbService;
    /**
     * LRU cache of RoomInfo keyed by vlid, filled by getInfoFromDB and addRoomInfo.
     */
    private ClearableLruCache<Integer, RoomInfo> mRoomInfos;

    public RoomInfoTable(DBService service) {
        dbService = service;
        mRoomInfos = new ClearableLruCache<>(50 * 1024);
    }

    @Override
    public void clear() {
        mRoomInfos.clear();
    }

    /**
     * A cache hit returns without touching the database, even while it is closed. A miss falls
     * through to getInfoFromDB, which returns null when the database is closed or holds no row.
     */
    public synchronized RoomInfo getRoomInfo(int vlid) {

        RoomInfo item = mRoomInfos.get(Integer.valueOf(vlid));
        if (item != null) {
            return item;
        }

        return getInfoFromDB(vlid);
    }

    /**
     * Reads only the first row matching vlid=? and puts the result into the cache before returning
     * it.
     */
    public synchronized RoomInfo getInfoFromDB(int id) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.getInfoFromDB, mDB is null or is not open");
            return null;
        }

        final String[] columns = null;
        final String where = "vlid=?";
        final String[] selectionArgs = new String[]{Integer.toString(id)};
        final String orderBy = null;
        final Cursor cursor = dbService.mDB.query("room_info",
                columns, where, selectionArgs, null, null, orderBy, null);
        if (cursor == null) {
            MeetingLog.error("DBService.getInfoFromDB, cursor == null for table room info");
            return null;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }


        cursor.moveToFirst();
        // Todo:考虑如果有很多，需要分片读取？
        final int col_id = cursor.getColumnIndex("vlid");
        final int col_owner = cursor.getColumnIndex("owner");
        final int col_type = cursor.getColumnIndex("type");
        final int col_name = cursor.getColumnIndex("name");
        final int col_logo_url = cursor.getColumnIndex("logo_url");
        final int col_limit_mode = cursor.getColumnIndex("limit_mode");
        final int col_tag = cursor.getColumnIndex("tag");
        final int col_bulletin = cursor.getColumnIndex("bulletin");
        final int col_cts = cursor.getColumnIndex("cts");
        final int col_style = cursor.getColumnIndex("style");
        final int col_logo_uts = cursor.getColumnIndex("logo_uts");
        final int col_thumbnail = cursor.getColumnIndex("thumbnail");
        final int col_json_ext = cursor.getColumnIndex("json_ext");
        final int col_last_query_stamp = cursor.getColumnIndex("last_query_stamp");

        if (col_id < 0) {
            MeetingLog.error("DBService.getInfoFromDB, col_uid<0, return");
            cursor.close();
            return null;
        }

        // Columns were looked up by name, so their order in the schema does not matter; several
        // names differ from the fields: logo_url fills logourl, limit_mode fills limitmode,
        // last_query_stamp fills lastQryTs.
        RoomInfo item = new RoomInfo();
        item.vlid = cursor.getInt(col_id);
        item.owner = cursor.getLong(col_owner);
        item.type = cursor.getInt(col_type);
        item.name = cursor.getString(col_name);
        item.style = cursor.getInt(col_style);
        item.logo_uts = cursor.getLong(col_logo_uts);
        item.thumbnail = cursor.getString(col_thumbnail);
        item.logourl = cursor.getString(col_logo_url);
        item.limitmode = cursor.getInt(col_limit_mode);
        item.tag = cursor.getString(col_tag);
        item.bulletin = cursor.getString(col_bulletin);
        item.cts = cursor.getLong(col_cts);
        item.json_ext = cursor.getString(col_json_ext);
        item.lastQryTs = cursor.getLong(col_last_query_stamp);

        mRoomInfos.put(Integer.valueOf(item.vlid), item);

        if (cursor != null) {
            cursor.close();
        }

        return item;
    }

    /**
     * Upsert of one room. vlid 0 is refused, while negative values pass. For vlid 9 with no row,
     * all fourteen columns are inserted; with an existing row the same columns are updated where
     * vlid="9". In both cases the item then becomes the cache entry.
     */
    public synchronized void addRoomInfo(RoomInfo item) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.addRoomInfo, mDB is null or is not open");
            return;
        }

        if (item == null || dbService.mDB == null) {
            return;
        }

        if (item.vlid == 0) {
            MeetingLog.error("DBService.addRoomInfo, invalid uid=" + item.vlid);
            return;
        }

        // Only a row present in the database selects update; a cache entry alone does not.
        RoomInfo oldData = getInfoFromDB(item.vlid);
        if (oldData == null) {
            final ContentValues values = new ContentValues();
            values.put("vlid", item.vlid);
            values.put("owner", item.owner);
            values.put("type", item.type);
            values.put("name", item.name);
            values.put("logo_url", item.logourl);
            values.put("limit_mode", item.limitmode);
            values.put("tag", item.tag);
            values.put("bulletin", item.bulletin);
            values.put("cts", item.cts);
            values.put("logo_uts", item.logo_uts);
            values.put("style", item.style);
            values.put("thumbnail", item.thumbnail);
            values.put("json_ext", item.json_ext);
            values.put("last_query_stamp", item.lastQryTs);

            try {
                dbService.mDB.insert("room_info", null, values);
            } catch (Exception ex) {
                MeetingLog.error("DBService.addRoomInfo, e=" + ex.getMessage());
            }
        } else {
            final ContentValues values = new ContentValues();
            values.put("vlid", item.vlid);
            values.put("owner", item.owner);
            values.put("type", item.type);
            values.put("name", item.name);
            values.put("logo_url", item.logourl);
            values.put("limit_mode", item.limitmode);
            values.put("tag", item.tag);
            values.put("bulletin", item.bulletin);
            values.put("cts", item.cts);
            values.put("logo_uts", item.logo_uts);
            values.put("style", item.style);
            values.put("thumbnail", item.thumbnail);
            values.put("json_ext", item.json_ext);
            values.put("last_query_stamp", item.lastQryTs);

            // Unlike the insert branch, an exception from update is not caught here; it reaches
            // the caller and the cache put below does not run.
            dbService.mDB.update("room_info", values, "vlid=?",
                    new String[]{Integer.toString(item.vlid)});
        }


        mRoomInfos.put(Integer.valueOf(item.vlid), item);
    }

    /**
     * Batches of two or more run in one transaction that finally always ends. An exception
     * escaping addRoomInfo, such as one from the update branch, skips setTransactionSuccessful, so
     * the batch's earlier database writes are rolled back.
     */
    public synchronized void addRoomInfos(Collection<RoomInfo> lst) {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService.addRoomInfos, mDB is null or is not open");
            return;
        }

        if (lst == null || lst.isEmpty()) {
            return;
        }


        if (lst.size() <= 1) {
            for (final RoomInfo item : lst) {
                addRoomInfo(item);
            }
        } else {
            dbService.mDB.beginTransaction();
            try {
                for (final RoomInfo item : lst) {
                    addRoomInfo(item);
                }
                dbService.mDB.setTransactionSuccessful();
            } finally {
                dbService.mDB.endTransaction();
            }
        }


    }

    /**
     * Counts rows with COUNT(*), which always returns a single row; 0 also comes back when the
     * database is closed.
     */
    public int getDataCount() {
        int totalCount = 0;
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService getDataCount, mDB is null or is not open");
            return totalCount;
        }

        String sql = "SELECT COUNT(*) FROM room_info";
        final Cursor cursor = dbService.mDB.rawQuery(sql, null);
        if (cursor == null) {
            MeetingLog.error("DBService getDataCount, cursor == null for table room info");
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
     * Deletes rows whose last_query_stamp is below now minus one day: at now = 1,000,000,000,000
     * ms the cutoff is 999,913,600,000. Cached entries are not removed here.
     */
    public void clearOldDatas() {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService clearOldDatas, mDB is null or is not open");
            return;
        }

        final long nowStamp = System.currentTimeMillis();
        final long millis = nowStamp - max_milis_to_delete;
        dbService.mDB.delete("room_info", " last_query_stamp < ?",
                new String[]{String.valueOf(millis)});

    }

    /**
     * Empties room_info only; the cache is emptied separately by clear().
     */
    public void clearAllDBData() {
        if (dbService.mDB == null || !dbService.mDB.isOpen()) {
            MeetingLog.error("DBService clearAllDBData, mDB is null or is not open");
            return;
        }

        dbService.mDB.delete("room_info", null, null);

    }
}
