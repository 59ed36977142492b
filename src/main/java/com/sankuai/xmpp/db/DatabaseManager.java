/*
 * Keeps one process-wide holder of the per-account SQLite helper. switchAccount must be called
 * before getWritableDb, which returns null until then. Each account gets its own database file,
 * named from the user id, and switching to a different name closes the previous helper before
 * opening the next.
 */
package com.sankuai.xmpp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sankuai.xmpp.utils.DxLog;

public class DatabaseManager {
    private static DatabaseManager instance;
    private XmppDatabaseHelper dbHelper;
    private final Context context;

    private String dbName;

    private DatabaseManager(Context context) {
        this.context = context;
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public void switchAccount(long uid, int domain) {
        // A uid of 0 yields the fixed suffix xmpp, while uid 42 yields the prefix followed by 42.
        String dbName = new StringBuilder().append("daxiang").append(uid == 0L ? "xmpp" : (Object) Long.valueOf(uid)).toString();
        if (!TextUtils.equals(dbName, this.dbName)) {
            this.dbName = dbName;
            if (dbHelper != null) {
                try {
                    dbHelper.close();
                } catch (Exception e) {
                    // failure to close the previous database is ignored
                }
            }
            DxLog.logForObject(this, "dbName==" + dbName);
            dbHelper = new XmppDatabaseHelper(context, dbName);
        }
        // Observers of the micro app items URI are notified on every call, even when the account
        // is unchanged.
        context.getContentResolver().notifyChange(MicroAppItemsContract.CONTENT_URI, null);
    }

    public SQLiteDatabase getWritableDb() {
        return dbHelper != null ? dbHelper.getWritableDatabase() : null;
    }

}
