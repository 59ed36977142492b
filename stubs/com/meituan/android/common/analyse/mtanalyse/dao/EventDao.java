// Stands in for the EventDao of the analytics SDK com.meituan.android.common.analyse,
// which no registry serves: the table of tracked events in the SDK's SQLite database.
package com.meituan.android.common.analyse.mtanalyse.dao;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class EventDao {
    static final String TABLE = "EVENT";

    private final SQLiteDatabase db;

    EventDao(SQLiteDatabase db) {
        this.db = db;
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, NM TEXT, TM INTEGER, VAL TEXT)");
    }

    public long insert(Event event) {
        ContentValues values = new ContentValues();
        values.put("NM", event.getNm());
        values.put("TM", event.getTm());
        values.put("VAL", event.getVal());
        long id = db.insert(TABLE, null, values);
        event.setId(id);
        return id;
    }

    public void deleteInTx(List<Event> events) {
        db.beginTransaction();
        try {
            for (Event event : events) {
                if (event.getId() != null) {
                    db.delete(TABLE, "_id = ?", new String[]{String.valueOf(event.getId())});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public unnamed.DaoQueryBuilder<Event> queryBuilder() {
        return new unnamed.DaoQueryBuilder<Event>(db, TABLE, new unnamed.DaoQueryBuilder.RowReader<Event>() {
            @Override
            public Event read(android.database.Cursor cursor) {
                Event event = new Event();
                event.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                event.setNm(cursor.getString(cursor.getColumnIndex("NM")));
                event.setTm(cursor.getInt(cursor.getColumnIndex("TM")));
                event.setVal(cursor.getString(cursor.getColumnIndex("VAL")));
                return event;
            }
        });
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(db, TABLE);
    }
}
