package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The user database of one account: user infos (uinfo), their search text (uinfo_local_search),
 * the user's configs (uconfig), the roster and a key-value table. One instance at a time, opened
 * by createDatabase after login and dropped by releaseInstance.
 */
public class UserDBService {
    private static final int VERSION = 1;
    private static volatile UserDBService instance;

    SQLiteDatabase database;
    private Context context;
    private UInfoTable uInfoTable;
    private UInfoSearchTable localSearchTable;
    private UConfigTable configTable;
    private RosterTable rosterTable;
    private KeyValueTable keyValueTable;

    public static UserDBService getInstance() {
        if (instance == null) {
            synchronized (UserDBService.class) {
                if (instance == null) {
                    instance = new UserDBService();
                }
            }
        }
        return instance;
    }

    public static void releaseInstance() {
        synchronized (UserDBService.class) {
            if (instance != null) {
                instance.release();
                instance = null;
            }
        }
    }

    /**
     * Key of a config in UConfigTable's map: "key1" alone, or "key1|key2" when there is a second
     * key.
     */
    public static String buildKey(UConfigItem item) {
        if (item.secondKey == null || item.secondKey.isEmpty()) {
            return item.firstKey;
        }
        return item.firstKey + "|" + item.secondKey;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Opens the account's database, creating its tables where missing, and loads the configs.
     * The cleanup of old user infos runs on the given worker.
     */
    public synchronized void createDatabase(long uid, short platform, UInfoWorker worker) throws Exception {
        if (uid == 0L) {
            throw new Exception("UserDBService.createDatabase with uid==0.");
        }
        if (database != null) {
            release();
        }
        database = new Helper(context, getDbFilePath(uid, platform)).getWritableDatabase();
        getConfigTable().loadConfigs();
        if (worker != null) {
            worker.post(new ClearOldDataTask());
        }
    }

    /**
     * Opens and closes the database once so that its tables are created or upgraded, telling the
     * listener before and after.
     */
    public void upgradeDb(long uid, short platform, DbStateListener listener) {
        if (listener != null) {
            listener.onUpgradeStart("uinfo");
        }
        try {
            new Helper(context, getDbFilePath(uid, platform)).getWritableDatabase().close();
        } catch (Exception e) {
            SdkLog.error("UserDBService.upgradeDb, ex=" + e.getMessage());
        }
        if (listener != null) {
            listener.onUpgradeFinish("uinfo");
        }
    }

    private String getDbFilePath(long uid, short platform) {
        return context.getFilesDir() + File.separator + uid + "-" + platform + "_uinfo.db";
    }

    private void release() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (uInfoTable != null) {
            uInfoTable.clear();
            uInfoTable = null;
        }
        if (configTable != null) {
            configTable.clear();
            configTable = null;
        }
        localSearchTable = null;
        rosterTable = null;
        keyValueTable = null;
    }

    public synchronized UInfoTable getUInfoTable() {
        if (uInfoTable == null) {
            uInfoTable = new UInfoTable(this);
        }
        return uInfoTable;
    }

    public synchronized UInfoSearchTable getLocalSearchTable() {
        if (localSearchTable == null) {
            localSearchTable = new UInfoSearchTable(this);
        }
        return localSearchTable;
    }

    public synchronized UConfigTable getConfigTable() {
        if (configTable == null) {
            configTable = new UConfigTable(this);
        }
        return configTable;
    }

    public synchronized RosterTable getRosterTable() {
        if (rosterTable == null) {
            rosterTable = new RosterTable(this);
        }
        return rosterTable;
    }

    public synchronized KeyValueTable getKeyValueTable() {
        if (keyValueTable == null) {
            keyValueTable = new KeyValueTable(this);
        }
        return keyValueTable;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context, String name) {
            super(context, name, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE uinfo(_id integer PRIMARY KEY AUTOINCREMENT, uid integer, nick text,"
                    + " avatar text, avatar_big text, sign text, sex integer, age integer, mobile text,"
                    + " address text, passport text, cid integer, status integer, source integer,"
                    + " user_type integer, stamp integer, json_ext text)");
            db.execSQL("CREATE UNIQUE INDEX uinfo_uid_index ON uinfo (uid)");
            db.execSQL("CREATE TABLE uinfo_local_search(uid integer PRIMARY KEY, content text)");
            db.execSQL("CREATE TABLE uconfig(_id integer PRIMARY KEY AUTOINCREMENT, key1 text, key2 text,"
                    + " value text, UNIQUE (key1, key2) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE kv(key text PRIMARY KEY, value text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
