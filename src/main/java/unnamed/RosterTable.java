package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 数据库管理能力封装--><br>
 * 好友列表<br>
 * 操作表roster
 */
public class RosterTable {
    final UserDBService service;

    private boolean created = false;

    public RosterTable(final UserDBService service) {
        this.service = service;
    }

    private SQLiteDatabase db() {
        SQLiteDatabase database = service.database;
        if (database == null || !database.isOpen()) {
            SdkLog.error("RosterTable, mDB is null or is not open");
            return null;
        }
        if (!created) {
            database.execSQL("CREATE TABLE IF NOT EXISTS roster (uid INTEGER PRIMARY KEY, kind INTEGER, nick TEXT, "
                    + "remark TEXT, star INTEGER, status INTEGER, json_ext TEXT)");
            created = true;
        }
        return database;
    }

    /**
     * All stored buddies, in uid order.
     */
    public synchronized ArrayList<RosterItem> getRoster() {
        ArrayList<RosterItem> list = new ArrayList<RosterItem>();
        SQLiteDatabase database = db();
        if (database == null) {
            return list;
        }
        Cursor cursor = database.query("roster", null, null, null, null, null, "uid");
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized RosterItem getRosterItem(long uid) {
        SQLiteDatabase database = db();
        if (database == null) {
            return null;
        }
        Cursor cursor = database.query("roster", null, "uid=?", new String[] { Long.toString(uid) }, null, null, null);
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the buddy or replaces the stored row of its uid.
     */
    public synchronized void addRosterItem(RosterItem item) {
        SQLiteDatabase database = db();
        if (database == null || item == null || item.uid == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uid", item.uid);
        values.put("kind", item.kind);
        values.put("nick", item.nick);
        values.put("remark", item.remark);
        values.put("star", item.star);
        values.put("status", item.status == null ? RosterStatus.NORMAL.getCode() : item.status.getCode());
        values.put("json_ext", item.jsonExt);
        database.insertWithOnConflict("roster", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void addRosterItems(Collection<RosterItem> items) {
        SQLiteDatabase database = db();
        if (database == null || items == null) {
            return;
        }
        database.beginTransaction();
        try {
            for (RosterItem item : items) {
                addRosterItem(item);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public synchronized void deleteRosterItem(long uid) {
        SQLiteDatabase database = db();
        if (database != null) {
            database.delete("roster", "uid=?", new String[] { Long.toString(uid) });
        }
    }

    public synchronized void deleteRosterItems(Collection<Long> uids) {
        SQLiteDatabase database = db();
        if (database == null || uids == null) {
            return;
        }
        database.beginTransaction();
        try {
            for (Long uid : uids) {
                database.delete("roster", "uid=?", new String[] { Long.toString(uid) });
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Drops every stored buddy.
     */
    public synchronized void clear() {
        SQLiteDatabase database = db();
        if (database != null) {
            database.delete("roster", null, null);
        }
    }

    private RosterItem read(Cursor cursor) {
        RosterItem item = new RosterItem();
        item.uid = cursor.getLong(cursor.getColumnIndex("uid"));
        item.kind = cursor.getInt(cursor.getColumnIndex("kind"));
        item.nick = cursor.getString(cursor.getColumnIndex("nick"));
        item.remark = cursor.getString(cursor.getColumnIndex("remark"));
        item.star = cursor.getInt(cursor.getColumnIndex("star"));
        int code = cursor.getInt(cursor.getColumnIndex("status"));
        for (RosterStatus s : RosterStatus.values()) {
            if (s.getCode() == code) {
                item.status = s;
            }
        }
        item.jsonExt = cursor.getString(cursor.getColumnIndex("json_ext"));
        return item;
    }
}
