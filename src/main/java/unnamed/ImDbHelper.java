/*
 * Creates and upgrades the SQLite schema for the message, group-message, chat-list, group,
 * read-sync and search tables. On a fresh database onCreate builds the version-5 layout, indexes
 * included; on an older one onUpgrade runs every step from the stored version up by falling
 * through the switch. upgradeDB opens the database once to trigger either path, installing a
 * listener only for that call so an upgrade reports start and finish. lastOldVersion keeps the
 * version the last upgrade started from.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/* im 数据库的表定义与升级 */
public class ImDbHelper extends SQLiteOpenHelper {
    /**
     * Static, so it is shared by all helpers and outlives any one of them; it stays 0 until an
     * upgrade runs.
     */
    public static int lastOldVersion = 0; /* 最近一次升级前的版本 */
    /**
     * Set only for the length of upgradeDB; opens made elsewhere see null and send no
     * notifications.
     */
    private DbStateListener upgradeListener;
    public ImDbHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }
    public void upgradeDB(DbStateListener listener) {
        this.upgradeListener = listener;
        // 打开可写数据库以触发 onCreate 或 onUpgrade

        SQLiteDatabase db = null;
        try {
            // Exceptions are logged, not thrown; the database is closed straight away because only
            // the create or upgrade side effect is wanted.
            db = this.getWritableDatabase();
        } catch (Exception e) {
            ImLog.error("DBHelper.upgradeDB exception: " + e.toString());
        }
        if (db != null) {
            db.close();
        }
        this.upgradeListener = null;
    }

//    创建消息存储表：msg_info，存储消息内容和相关信息。
//    创建群消息存储表：grp_msg_info，存储群组消息内容和相关信息。
//    创建聊天列表表：chat_list，存储聊天列表信息。
//    创建群信息表：ginfo，存储群组信息。
//    创建群列表表：glist，存储群组列表信息。
//    创建群成员表：gmember，存储群组成员信息。
//    创建群许可表：gpermit，存储群组权限信息。
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the final layout directly, so a column or index added in an upgrade step has to
        // be added here as well.
        ImLog.debug("DBHelper.onCreate. version=5");

        String sql;
        String index;
        //消息存储
        sql = "CREATE TABLE msg_info(_id integer PRIMARY KEY AUTOINCREMENT," +
                "slId integer, peerAppid integer," +
                "type integer, msgid integer, sender integer," +
                "recver integer, sstamp integer, dir integer, msgStatus integer, fileStatus integer," +
                " fromName text, msgUuid text," + "content text, content_reserve1 text, content_reserve2 text, content_reserve3 text," +
                " reserve_string1 text," + "reserve_string2 text, reserve_string3 text, reserve64_1 integer, reserve64_2 integer, reserve64_3 integer," +
                "reserve64_4 integer, reserve64_5 integer, reserve32_1 integer, reserve32_2 integer, reserve32_3 integer," + "reserve32_4 integer," +
                " reserve32_5 integer, extension text)";
        db.execSQL(sql);
        // Unique msgUuid index, so a second row with the same uuid is rejected.
        index = "CREATE UNIQUE INDEX message_uuid_index ON msg_info (msgUuid);";
        db.execSQL(index);
        index = "CREATE INDEX message_sid_index ON msg_info (slId, peerAppid);";
        db.execSQL(index);

        //添加group消息
        sql = "CREATE TABLE grp_msg_info(_id integer PRIMARY KEY AUTOINCREMENT," +
                "slId integer, peerAppid integer," +
                "type integer, msgid integer, sender integer," +
                "recver integer, sstamp integer, dir integer, msgStatus integer, fileStatus integer," + " fromName text, groupName text, msgUuid text," +
                "content text, content_reserve1 text, content_reserve2 text, content_reserve3 text, reserve_string1 text," +
                "reserve_string2 text, reserve_string3 text, reserve64_1 integer, reserve64_2 integer, reserve64_3 integer," +
                "reserve64_4 integer, reserve64_5 integer, reserve32_1 integer, reserve32_2 integer, reserve32_3 integer," +
                "reserve32_4 integer, reserve32_5 integer, extension text)";
        db.execSQL(sql);
        index = "CREATE UNIQUE INDEX grp_message_uuid_index ON grp_msg_info (msgUuid);";
        db.execSQL(index);
        // Group messages are indexed by slId alone, while msg_info uses slId with peerAppid.
        index = "CREATE INDEX grp_message_sid_index ON grp_msg_info (slId);";
        db.execSQL(index);

        //聊天列表
        sql = "CREATE TABLE chat_list(_id integer PRIMARY KEY AUTOINCREMENT," +
                "key text, peerAppid integer, category integer, unread integer, type integer," +
                " msgid integer, sender integer, recver integer, sstamp integer, msgStatus integer, " +
                "fromName text, groupName text, msgUuid text,content text, content_reserve1 text," +
                " content_reserve2 text, content_reserve3 text, reserve_string1 text," +
                "reserve_string2 text, reserve_string3 text, reserve64_1 integer, reserve64_2 integer, reserve64_3 integer," +
                "reserve32_1 integer, reserve32_2 integer, reserve32_3 integer, reserve32_4 integer, extension text)";
        db.execSQL(sql);
        index = "CREATE UNIQUE INDEX chatlist_key_index ON chat_list (key);";
        db.execSQL(index);

        //创建群本地信息表
        sql = "CREATE TABLE ginfo(_id integer PRIMARY KEY AUTOINCREMENT," +
                "gid integer, status integer, cts integer, uts integer," +
                " name text, avatarUrl text, info text, queryTs integer, jsonExt text, cid integer default 0)";
        db.execSQL(sql);
        index = "CREATE UNIQUE INDEX ginfo_gid_index ON ginfo (gid);";
        db.execSQL(index);

        //创建用户群列表顺序表
        sql = "CREATE TABLE glist(_id integer PRIMARY KEY AUTOINCREMENT," +
                "gid integer, type integer, jts integer, name text)";
        db.execSQL(sql);
        index = "CREATE UNIQUE INDEX glist_gid_index ON glist (gid);";
        db.execSQL(index);

        //创建群成员表
        sql = "CREATE TABLE gmember(_id integer PRIMARY KEY AUTOINCREMENT," +
                "gid integer, uid integer, jts integer, role text, jsonExt text)";
        db.execSQL(sql);
        index = "CREATE UNIQUE INDEX gmember_index ON gmember (gid, uid);";
        db.execSQL(index);
        index = "CREATE INDEX gmember_gid_index ON gmember (gid);";
        db.execSQL(index);

        //创建群权限表
        sql = "CREATE TABLE gpermit(_id integer PRIMARY KEY AUTOINCREMENT," +
                "gid integer, permit text, value integer, UNIQUE (gid, permit) ON CONFLICT REPLACE)";
        db.execSQL(sql);

        //群搜索表
        sql = "CREATE TABLE ginfo_local_search( gid integer PRIMARY KEY, content text)";
        db.execSQL(sql);

        //消息阅读同步表
        sql = "CREATE TABLE msg_read_sync(_id integer PRIMARY KEY AUTOINCREMENT," +
                "chatId integer, chatType integer, peerAppid integer, lstamp integer, rstamp integer)";
        db.execSQL(sql);
        // Not unique, so the table can hold more than one row per chat; IMSyncReadItem treats
        // these three columns as a chat's identity.
        index = "CREATE INDEX sync_index ON msg_read_sync (chatId, chatType, peerAppid);";
        db.execSQL(index);


        // These four indexes are the ones upgrade4To5 adds; SQLite names are case-insensitive, so
        // slid refers to slId.
        index = "CREATE INDEX message_sender_index ON msg_info (sender);";
        db.execSQL(index);
        index = "CREATE INDEX grp_message_sender_index ON grp_msg_info (sender);";
        db.execSQL(index);
        index = "CREATE INDEX message_slid_sstamp_index ON msg_info (slid, sstamp);";
        db.execSQL(index);
        index = "CREATE INDEX grp_message_slid_sstamp_index ON grp_msg_info (slid, sstamp);";
        db.execSQL(index);
    }

    // 按旧版本逐级升级，单步出错时记录错误并继续后续步骤
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int ver1, int ver2) {
        ImLog.debug("DBHelper.onUpgrade, ver1/ver2=" + ver1 + "/" + ver2);
        if (this.upgradeListener != null) {
            this.upgradeListener.onUpgradeStart("im");
        }
        // Recorded before any step runs, so it holds the old version even if a step fails.
        lastOldVersion = ver1;
        try {
            // Cases are ordered by old version and none breaks, so entering at ver1 runs that step
            // and every later one. Example: ver1 = 2 adds reserve32_4 to chat_list, then
            // ginfo.cid, then the version-5 indexes; ver1 = 1 adds the extension columns first; a
            // version outside 1 to 4 does nothing.
            switch (ver1) {
                case 1:
                    this.execUpgradeStep(sqLiteDatabase, "alter table msg_info add COLUMN extension text");
                    this.execUpgradeStep(sqLiteDatabase, "alter table grp_msg_info add COLUMN extension text");
                    this.execUpgradeStep(sqLiteDatabase, "alter table chat_list add COLUMN extension text");
                case 2:
                    this.upgrade2To3(sqLiteDatabase);
                case 3:
                    this.execUpgradeStep(sqLiteDatabase, "alter table ginfo add COLUMN cid integer default 0");
                    // Rows that exist before this step get cid 1, while rows inserted later take
                    // the column default 0.
                    ContentValues values = new ContentValues();
                    values.put("cid", 1);
                    // Not wrapped in execUpgradeStep: an exception here reaches the outer catch,
                    // and upgrade4To5 is then skipped.
                    sqLiteDatabase.update("ginfo", values, null, null);
                case 4:
                    this.upgrade4To5(sqLiteDatabase);

                default:
                    break;
            }
        } catch (Exception e) {
            ImLog.error("DBHelper.onUpgrade, exception:" + e.toString());
        }
        // Finish is reported even when the outer catch ran.
        if (this.upgradeListener != null) {
            this.upgradeListener.onUpgradeFinish("im");
        }
        ImLog.debug("DBHelper.onUpgrade succeed.");
    }

    /**
     * Runs one statement and logs its error instead of throwing, letting later steps continue.
     */
    private void execUpgradeStep(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            ImLog.error("DBHelper.onUpgrade step exception:" + e.toString());
        }
    }

    private void upgrade2To3(SQLiteDatabase db) {
        // Without setTransactionSuccessful, endTransaction rolls the change back, so a failed
        // ALTER leaves chat_list untouched.
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE chat_list ADD COLUMN reserve32_4 integer");
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            ImLog.error("DBHelper upgrade2To3 e: " + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    private void upgrade4To5(SQLiteDatabase db) {
        // All four statements share one try, so if one fails the ones after it are not run and the
        // error is only logged.
        try {
            db.execSQL("CREATE INDEX message_sender_index ON msg_info (sender);");
            db.execSQL("CREATE INDEX grp_message_sender_index ON grp_msg_info (sender);");
            db.execSQL("CREATE INDEX message_slid_sstamp_index ON msg_info (slid, sstamp);");
            db.execSQL("CREATE INDEX grp_message_slid_sstamp_index ON grp_msg_info (slid, sstamp);");
        } catch (Throwable e) {
            ImLog.error("DBHelper upgrade4To5 e: " + e.toString());
        }
    }
}
