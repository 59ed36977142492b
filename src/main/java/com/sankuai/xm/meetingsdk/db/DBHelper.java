/*
 * Opens the meeting SDK's SQLite database through SQLiteOpenHelper. On first open it creates all
 * five tables from the DBSQLs statements. An upgrade changes no schema; it only logs and stores
 * the prior version in the static OLD_VERSION.
 */
package com.sankuai.xm.meetingsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sankuai.xm.meetingsdk.util.MeetingLog;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Default schema version used by the two-argument constructor; SQLiteOpenHelper calls
     * onUpgrade when the stored database has a lower version than the one passed in.
     */
    public static final int VERSION = 1;
	/**
	 * Stays 0 until onUpgrade runs in this process, then holds the version the database had before
	 * the upgrade, for example 1 after an upgrade from 1 to 2.
	 */
	public static int OLD_VERSION = 0;
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public DBHelper(Context context, String name, int version) {
        this(context, name, null, version);
	}
	
	public DBHelper(Context context, String name) {
        this(context, name, VERSION);
	}

    /**
     * base DB oncreate
     *
     * @param dbsqliteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase dbsqliteDatabase) {
        // Runs only when the database file has no schema yet; the five CREATE TABLE statements run
        // in this order, and an exception from any of them ends creation.
        MeetingLog.log("DBHelper.onCreate. version=" + VERSION);
        // 创建房间信息表
        dbsqliteDatabase.execSQL(DBSQLs.CREATE_TABLE_ROOM_INFO);
        // 创建我的房间表
        dbsqliteDatabase.execSQL(DBSQLs.CREATE_TABLE_ROOM_MINE);
        // 创建我收藏的房间表
        dbsqliteDatabase.execSQL(DBSQLs.CREATE_TTABLE_ROOM_COLLECTION);
        // 创建房间推荐表
        dbsqliteDatabase.execSQL(DBSQLs.CREATE_TABLE_ROOM_RECOMMENDATION);
        // 创建最近访问历史表
        dbsqliteDatabase.execSQL(DBSQLs.CREATE_TABLE_HISTORY);
    }


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MeetingLog.log("DBHelper.onUpgrade, ver1/ver2=" + oldVersion + "/" + newVersion);
	    // Only the old version number is kept; tables made under that earlier version are left
	    // unchanged.
	    OLD_VERSION = oldVersion;
        MeetingLog.log("DBHelper.onUpgrade succeed.");
	}
}
