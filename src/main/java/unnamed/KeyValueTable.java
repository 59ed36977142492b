package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * String values by key in table kv of the user database, such as the roster version.
 */
public class KeyValueTable {
    final UserDBService service;

    public KeyValueTable(UserDBService service) {
        this.service = service;
    }

    /**
     * Null when the key is unknown or the database is closed.
     */
    public synchronized String getValue(String key) {
        SQLiteDatabase db = service.database;
        if (db == null || !db.isOpen()) {
            return null;
        }
        Cursor cursor = db.query("kv", new String[] {"value"}, "key=?", new String[] {key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void setValue(String key, String value) {
        SQLiteDatabase db = service.database;
        if (db == null || !db.isOpen()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        db.replace("kv", null, values);
    }
}
