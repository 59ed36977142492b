package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The public-account database of one account: messages (pub_msg_info), the chat list
 * (pub_chat_list), read stamps (pub_sync_read), account infos (pub_info) with their search text
 * (pubinfo_local_search), menus (pub_menu) and subscriptions (pub_subscribe). One instance at a
 * time, opened by createDatabase after login and dropped by releaseInstance.
 */
public class PubDBService {
    private static final int VERSION = 1;
    private static volatile PubDBService instance;

    SQLiteDatabase database;
    private Context context;
    private PubMsgTable msgDao;
    private PubChatListTable chatDao;
    private IMSyncReadTable syncReadDao;
    private PubInfoTable pubInfoDao;
    private PubMenuTable payloadDao;
    private PubSubscribeTable cacheDao;
    private PubInfoLocalSearchTable searchDao;

    public static PubDBService getInstance() {
        if (instance == null) {
            synchronized (PubDBService.class) {
                if (instance == null) {
                    instance = new PubDBService();
                }
            }
        }
        return instance;
    }

    public static void releaseInstance() {
        synchronized (PubDBService.class) {
            if (instance != null) {
                instance.release();
                instance = null;
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Opens the database of the account, creating its tables where missing, and loads the tables
     * that keep a copy in memory.
     */
    public synchronized void createDatabase(long uid, short appId) throws Exception {
        if (uid == 0L) {
            throw new Exception("PubDBService.createDatabase with uid==0.");
        }
        if (database != null) {
            release();
        }
        database = new Helper(context, getDbFilePath(uid, appId)).getWritableDatabase();
        getPubInfoDao().loadPubInfos();
        getPayloadDao().loadMenus();
        getCacheDao().loadSubscribes();
    }

    /**
     * Opens and closes the database once so that its tables are created or upgraded, telling the
     * listener before and after.
     */
    public void upgradeDB(long uid, short appId, DbStateListener listener) {
        if (listener != null) {
            listener.onUpgradeStart("pub");
        }
        try {
            new Helper(context, getDbFilePath(uid, appId)).getWritableDatabase().close();
        } catch (Exception e) {
            PubLog.debug("PubDBService.upgradeDB, ex=" + e.getMessage());
        }
        if (listener != null) {
            listener.onUpgradeFinish("pub");
        }
    }

    /**
     * The number of stored public-account messages; 0 while the database is closed. The uid names
     * the account whose database is open.
     */
    public synchronized long getMessageCount(long uid) {
        if (database == null || !database.isOpen()) {
            return 0;
        }
        Cursor cursor = database.rawQuery("select count(1) from pub_msg_info", null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private String getDbFilePath(long uid, short appId) {
        return context.getFilesDir() + File.separator + uid + "-" + appId + "_pub.db";
    }

    private void release() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (msgDao != null) {
            msgDao.release();
        }
        if (pubInfoDao != null) {
            pubInfoDao.reset();
        }
        if (payloadDao != null) {
            payloadDao.clearCache();
        }
        if (cacheDao != null) {
            cacheDao.clearCache();
        }
        msgDao = null;
        chatDao = null;
        syncReadDao = null;
        pubInfoDao = null;
        payloadDao = null;
        cacheDao = null;
        searchDao = null;
    }

    public synchronized PubMsgTable getMsgDao() {
        if (msgDao == null) {
            msgDao = new PubMsgTable(this);
        }
        return msgDao;
    }

    public synchronized PubChatListTable getChatDao() {
        if (chatDao == null) {
            chatDao = new PubChatListTable(this);
        }
        return chatDao;
    }

    public synchronized IMSyncReadTable getSyncReadDao() {
        if (syncReadDao == null) {
            syncReadDao = new IMSyncReadTable(this);
        }
        return syncReadDao;
    }

    public synchronized PubInfoTable getPubInfoDao() {
        if (pubInfoDao == null) {
            pubInfoDao = new PubInfoTable(this);
        }
        return pubInfoDao;
    }

    public synchronized PubMenuTable getPayloadDao() {
        if (payloadDao == null) {
            payloadDao = new PubMenuTable(this);
        }
        return payloadDao;
    }

    public synchronized PubSubscribeTable getCacheDao() {
        if (cacheDao == null) {
            cacheDao = new PubSubscribeTable(this);
        }
        return cacheDao;
    }

    public synchronized PubInfoLocalSearchTable getSearchDao() {
        if (searchDao == null) {
            searchDao = new PubInfoLocalSearchTable(this);
        }
        return searchDao;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context, String name) {
            super(context, name, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE pub_msg_info(_id integer PRIMARY KEY AUTOINCREMENT, msgUuid text,"
                    + " msgid integer, type integer, category integer, pubUid integer, peerUid integer,"
                    + " sender integer, sstamp integer, dir integer, msgStatus integer, fileStatus integer,"
                    + " fromName text, content text, content_reserve1 text, content_reserve2 text,"
                    + " content_reserve3 text, reserve_string1 text, reserve_string2 text,"
                    + " reserve_string3 text, reserve64_1 integer, reserve64_2 integer, reserve64_3 integer,"
                    + " reserve64_4 integer, reserve64_5 integer, reserve32_1 integer, reserve32_2 integer,"
                    + " reserve32_3 integer, reserve32_4 integer, reserve32_5 integer, extension text)");
            db.execSQL("CREATE UNIQUE INDEX pub_message_uuid_index ON pub_msg_info (msgUuid)");
            db.execSQL("CREATE INDEX pub_message_chat_index ON pub_msg_info (pubUid, peerUid, sstamp)");
            db.execSQL("CREATE TABLE pub_chat_list(_id integer PRIMARY KEY AUTOINCREMENT, pubUid integer,"
                    + " peerUid integer, sessionType integer, unread integer, msgType integer, msgId integer,"
                    + " toUid integer, fromUid integer, cts integer, status integer, fromName text,"
                    + " msgUuid text, content text, title text, url text, description text, extra text,"
                    + " note text, meta text, subType integer, duration integer, width integer,"
                    + " height integer, size integer, endTime integer, repeatMode integer, extension text,"
                    + " UNIQUE (pubUid, peerUid) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE pub_sync_read(_id integer PRIMARY KEY AUTOINCREMENT, chatId integer,"
                    + " chatType integer, peerUid integer, lstamp integer, rstamp integer,"
                    + " UNIQUE (chatId, chatType, peerUid) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE pub_info(_id integer PRIMARY KEY AUTOINCREMENT, pubUid integer,"
                    + " name text, avatarUrl text, bigAvatarUrl text, description text, passport text,"
                    + " type integer, status integer, cid integer, isEncryed integer, menu_feature integer,"
                    + " uts integer, json_ext text)");
            db.execSQL("CREATE UNIQUE INDEX pub_info_uid_index ON pub_info (pubUid)");
            db.execSQL("CREATE TABLE pubinfo_local_search(pubUid integer PRIMARY KEY, content text)");
            db.execSQL("CREATE TABLE pub_menu(pubUid integer PRIMARY KEY, json text)");
            db.execSQL("CREATE TABLE pub_subscribe(pubUid integer PRIMARY KEY, name text, type integer,"
                    + " star integer, json_ext text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
