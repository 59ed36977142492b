/*
 * Defines the per-account SQLite schema at version 52 and migrates older files to it through
 * SQLiteOpenHelper. The helper calls onCreate for a new file and onUpgrade when the stored version
 * is lower. Files older than 44 lose their legacy tables and are rebuilt by onCreate. From 44 on,
 * the switch enters at the stored version and falls through every later step, adding or recreating
 * the tables introduced since then. Most tables resolve a duplicate key by replacing the older
 * row, and micro_app_items is a view joining micro_application with micro_config.
 */
package com.sankuai.xmpp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XmppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing files, so a case for the
     * previous value has to be appended to the switch and onCreate updated to the same schema.
     */
    private static final int DB_VERSION = 52;

    /**
     * The name is the per-account file name chosen by DatabaseManager; SQLiteOpenHelper opens
     * nothing until a database is first requested.
     */
    public XmppDatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    /**
     * Runs for a file with no schema yet, and is also called by onUpgrade for stored versions
     * below 44.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT REPLACE deletes the earlier row with the same bare_jid and parent before
        // inserting, so the row gets a new _id. Because parent is NOT NULL with a default, rows
        // without a parent still collide, whereas NULLs would count as distinct.
        db.execSQL("CREATE TABLE search_index(_id INTEGER PRIMARY KEY AUTOINCREMENT, bare_jid TEXT NOT NULL, name TEXT, name_pinyin TEXT, name_jianpin TEXT, category TEXT, parent TEXT NOT NULL default '', UNIQUE (bare_jid, parent) ON CONFLICT REPLACE);");
        // pid has no declared type, so SQLite stores whatever type is bound, and a second row for
        // the same pid replaces the first.
        db.execSQL("CREATE TABLE subscription(_id INTEGER PRIMARY KEY AUTOINCREMENT, pid UNIQUE ON CONFLICT REPLACE NOT NULL ,followed INTEGER NOT NULL default 0);");
        db.execSQL("CREATE TABLE plugin(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, avatar TEXT, url TEXT,method TEXT,action TEXT,loc_display TEXT,priority TEXT,return_type TEXT,ext_profile TEXT,timestamp INTEGER,send_args TEXT,text1 TEXT);");
        db.execSQL("CREATE TABLE org_node(_id INTEGER PRIMARY KEY AUTOINCREMENT,current_org_id TEXT, child_org_id TEXT, uid INTEGER, name TEXT, type INTEGER NOT NULL,role INTEGER DEFAULT 0);");
        // Speeds lookups of the children of one org by current_org_id.
        db.execSQL("CREATE INDEX org_node_current_org_id_index ON org_node (current_org_id);");
        db.execSQL("CREATE TABLE group_space(_id INTEGER PRIMARY KEY AUTOINCREMENT, room_jid TEXT, file_name TEXT, file_type TEXT,file_size TEXT,url TEXT,owner TEXT,time long,file_path TEXT,text1 TEXT);");
        db.execSQL("CREATE TABLE room_member_authority(_id INTEGER PRIMARY KEY AUTOINCREMENT,room_jid NOT NULL ,authority TEXT NOT NULL,value TEXT);");
        db.execSQL("CREATE TABLE business_roster(_id INTEGER PRIMARY KEY AUTOINCREMENT,biz_id Integer NOT NULL ,biz_uid Integer,pub_uid Integer,biz_name TEXT,status INTEGER NOT NULL default 0,text1 TEXT, text2 TEXT,text3 TEXT);");
        db.execSQL("CREATE TABLE message_collection(_id INTEGER PRIMARY KEY AUTOINCREMENT,collect_id TEXT UNIQUE ON CONFLICT REPLACE NOT NULL,type TEXT,sender TEXT,sender_type TEXT,receiver TEXT,receiver_type TEXT,other_id TEXT,message_type TEXT NOT NULL,timestamp INTEGER,text1 TEXT,text2 TEXT,text3 TEXT,text4 TEXT,text5 TEXT,text6 TEXT,text7 TEXT, data1 BLOB);");
        db.execSQL("CREATE TABLE calendar_schedule(_id INTEGER PRIMARY KEY AUTOINCREMENT,calendar_id TEXT UNIQUE ON CONFLICT REPLACE NOT NULL,name TEXT,creator TEXT,location TEXT,start_date INTEGER,end_date INTEGER,remind TEXT,description TEXT NOT NULL,attendees INTEGER,text1 TEXT,text2 TEXT );");
        // event_id is UNIQUE without a conflict clause, so inserting a duplicate raises a
        // constraint error instead of replacing the row.
        db.execSQL("CREATE TABLE calendar_settings(_id INTEGER PRIMARY KEY AUTOINCREMENT,calendar_id TEXT,event_id TEXT UNIQUE ,msg_id TEXT );");
        // Identity is the pair of pub_uid and uid, and a repeat of that pair replaces the older
        // card.
        db.execSQL("CREATE TABLE m_user_vcard(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,uid INTEGER,cid INTEGER,pub_uid INTEGER,avator TEXT,big_avator TEXT,mobile TEXT,name TEXT,extends TEXT,ver TEXT,timestamp INTEGER,type INTEGER,status INTEGER NOT NULL default 0, UNIQUE(pub_uid,uid) ON CONFLICT REPLACE);");
        db.execSQL("CREATE TABLE chat_settings(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER UNIQUE ON CONFLICT REPLACE,value INTEGER);");
        db.execSQL("CREATE TABLE lost_msg_action_record_new(_id INTEGER PRIMARY KEY AUTOINCREMENT,chatid INTEGER UNIQUE ON CONFLICT REPLACE,action TEXT,time TEXT);");
        db.execSQL("CREATE TABLE work_report(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT UNIQUE ON CONFLICT REPLACE,uid INTEGER,work TEXT,type INTEGER,next_work TEXT,question TEXT,date INTEGER,user_name TEXT, cts INTEGER, status INTEGER DEFAULT 0,version TEXT,text1 TEXT);");
        db.execSQL("CREATE TABLE micro_market(_id INTEGER PRIMARY KEY AUTOINCREMENT,icon TEXT, description TEXT, name TEXT, type TEXT, uri TEXT, account TEXT, id INTEGER UNIQUE ON CONFLICT REPLACE, org TEXT, cts INTEGER, priority INTEGER, text1 TEXT, status TEXT, text2 INTEGER );");
        db.execSQL("CREATE TABLE micro_config(_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER UNIQUE ON CONFLICT REPLACE,count INTEGER,status TEXT,priority INTEGER,is_new INTEGER ,text1 TEXT,text2 TEXT);");
        db.execSQL("CREATE TABLE micro_application(_id INTEGER PRIMARY KEY AUTOINCREMENT,icon TEXT, description TEXT, name TEXT, type TEXT, uri TEXT, account TEXT, id INTEGER UNIQUE ON CONFLICT REPLACE, org TEXT, eleminate_type TEXT,show_type INTEGER,text1 TEXT, text2 INTEGER );");
        db.execSQL("CREATE TABLE at_msg(_id INTEGER PRIMARY KEY AUTOINCREMENT,chat_id INTEGER,msg_id INTEGER UNIQUE ON CONFLICT REPLACE,uuid TEXT, content TEXT, time_stamp INTEGER);");
        createMicroAppView(db);
        createExtraTables(db);
    }

    //内部使用View代替表
    private static void createMicroAppView(SQLiteDatabase db) {
        // The left join keeps every application, giving NULL priority, is_new, status and count
        // when micro_config has no row with the same id. a.id is qualified because both tables
        // have an id column.
        db.execSQL("CREATE VIEW micro_app_items AS select a.id, name,account,description,icon,org,type,uri,show_type,eleminate_type,priority,is_new,status,count from micro_application as a left join micro_config as b on a.id = b.id;");
    }


    private static void createExtraTables(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Returns without changes when the stored version is not older than the target.
        if (oldVersion >= newVersion) {
            return;
        }

        // Below 44 no case in the switch matches, so dropping the legacy tables and running
        // onCreate is the whole upgrade; for example, version 40 only takes this path.
        if (oldVersion < 44) {
            dropLegacyTables(db);
            onCreate(db);
        }

        // each step falls through to the following ones
        switch (oldVersion) {
            // Entry is at the stored version: from 47, the steps for 47 through 51 run in that
            // order.
            case 44:
                db.execSQL("CREATE TABLE calendar_schedule(_id INTEGER PRIMARY KEY AUTOINCREMENT,calendar_id TEXT UNIQUE ON CONFLICT REPLACE NOT NULL,name TEXT,creator TEXT,location TEXT,start_date INTEGER,end_date INTEGER,remind TEXT,description TEXT NOT NULL,attendees INTEGER,text1 TEXT,text2 TEXT );");
                db.execSQL("CREATE TABLE calendar_settings(_id INTEGER PRIMARY KEY AUTOINCREMENT,calendar_id TEXT,event_id TEXT UNIQUE ,msg_id TEXT );");
            // This m_user_vcard lacks cid; the step for 50, reached by fall-through, drops it and
            // creates the version with cid.
            case 45:
                db.execSQL("DROP TABLE IF EXISTS business_vcard");
                db.execSQL("CREATE TABLE m_user_vcard(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,uid INTEGER ,pub_uid INTEGER,avator TEXT,big_avator TEXT,mobile TEXT,name TEXT,extends TEXT,ver TEXT,timestamp INTEGER,type INTEGER,status INTEGER NOT NULL default 0, UNIQUE(pub_uid,uid) ON CONFLICT REPLACE);");
                db.execSQL("CREATE TABLE chat_settings(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER UNIQUE ON CONFLICT REPLACE,value INTEGER);");
            case 46:
                // Dropped first so the table is rebuilt with chatid unique.
                db.execSQL("DROP TABLE IF EXISTS lost_msg_action_record_new");
                db.execSQL("CREATE TABLE lost_msg_action_record_new(_id INTEGER PRIMARY KEY AUTOINCREMENT,chatid INTEGER UNIQUE ON CONFLICT REPLACE,action TEXT,time TEXT);");
            case 47:
                db.execSQL("CREATE TABLE work_report(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT UNIQUE ON CONFLICT REPLACE,uid INTEGER,work TEXT,type INTEGER,next_work TEXT,question TEXT,date INTEGER,user_name TEXT, cts INTEGER, status INTEGER DEFAULT 0,version TEXT,text1 TEXT);");
            case 48:
                // org_node is dropped and recreated, so rows held before are discarded.
                db.execSQL("DROP TABLE IF EXISTS org_node");
                db.execSQL("CREATE TABLE org_node(_id INTEGER PRIMARY KEY AUTOINCREMENT,current_org_id TEXT, child_org_id TEXT, uid INTEGER, name TEXT, type INTEGER NOT NULL,role INTEGER DEFAULT 0);");
            case 49:
                // Both micro tables are rebuilt, discarding their rows, before the view that joins
                // them is replaced.
                db.execSQL("DROP TABLE IF EXISTS micro_application");
                db.execSQL("CREATE TABLE micro_application(_id INTEGER PRIMARY KEY AUTOINCREMENT,icon TEXT, description TEXT, name TEXT, type TEXT, uri TEXT, account TEXT, id INTEGER UNIQUE ON CONFLICT REPLACE, org TEXT, eleminate_type TEXT,show_type INTEGER,text1 TEXT, text2 INTEGER );");

                db.execSQL("DROP TABLE IF EXISTS micro_config");
                db.execSQL("CREATE TABLE micro_config(_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER UNIQUE ON CONFLICT REPLACE,count INTEGER,status TEXT,priority INTEGER,is_new INTEGER ,text1 TEXT,text2 TEXT);");

                // The view is dropped and recreated after its source tables so it reads the new
                // definitions.
                db.execSQL("DROP VIEW IF EXISTS micro_app_items");
                db.execSQL("CREATE VIEW micro_app_items AS select a.id, name,account,description,icon,org,type,uri,show_type,eleminate_type,priority,is_new,status,count from micro_application as a left join micro_config as b on a.id = b.id;");
                // micro_market has no preceding drop, so this step relies on the table not
                // existing yet.
                db.execSQL("CREATE TABLE micro_market(_id INTEGER PRIMARY KEY AUTOINCREMENT,icon TEXT, description TEXT, name TEXT, type TEXT, uri TEXT, account TEXT, id INTEGER UNIQUE ON CONFLICT REPLACE, org TEXT, cts INTEGER, priority INTEGER, text1 TEXT, status TEXT, text2 INTEGER );");
                // This runs only for stored versions 47 to 49, where the step for 46 was skipped.
                // It creates lost_msg_action_record_new, fills it with the _id, chatid, action and
                // time of each row of lost_msg_action_record, and then drops that older table.
                // From 44 to 46, the step for 46 has already created the table, so this is
                // skipped.
                if (oldVersion > 46) {
                    db.execSQL("CREATE TABLE lost_msg_action_record_new(_id INTEGER PRIMARY KEY AUTOINCREMENT,chatid INTEGER UNIQUE ON CONFLICT REPLACE,action TEXT,time TEXT);");
                    db.execSQL("INSERT INTO lost_msg_action_record_new select _id,chatid,action,time from lost_msg_action_record;");
                    db.execSQL("DROP TABLE IF EXISTS lost_msg_action_record");
                }
            case 50:
                // Rebuilds m_user_vcard with the cid column, discarding existing cards.
                db.execSQL("DROP TABLE IF EXISTS m_user_vcard");
                db.execSQL("CREATE TABLE m_user_vcard(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,uid INTEGER,cid INTEGER,pub_uid INTEGER,avator TEXT,big_avator TEXT,mobile TEXT,name TEXT,extends TEXT,ver TEXT,timestamp INTEGER,type INTEGER,status INTEGER NOT NULL default 0, UNIQUE(pub_uid,uid) ON CONFLICT REPLACE);");
            case 51:
                // at_msg is rebuilt with msg_id unique, so any earlier rows are discarded.
                db.execSQL("DROP TABLE IF EXISTS at_msg");
                db.execSQL("CREATE TABLE at_msg(_id INTEGER PRIMARY KEY AUTOINCREMENT,chat_id INTEGER,msg_id INTEGER UNIQUE ON CONFLICT REPLACE,uuid TEXT, content TEXT, time_stamp INTEGER);");

        }
    }

    /**
     * Drops eight tables by name, each with IF EXISTS so absent ones are skipped; onUpgrade then
     * recreates the current set through onCreate.
     */
    private void dropLegacyTables(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS search_index");
        db.execSQL("DROP TABLE IF EXISTS subscription");
        db.execSQL("DROP TABLE IF EXISTS plugin");
        db.execSQL("DROP TABLE IF EXISTS group_space");
        db.execSQL("DROP TABLE IF EXISTS room_member_authority");
        db.execSQL("DROP TABLE IF EXISTS micro_application");
        db.execSQL("DROP TABLE IF EXISTS business_roster");
        db.execSQL("DROP TABLE IF EXISTS business_vcard");
    }
}
