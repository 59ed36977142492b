/*
 * Process-wide singleton that opens one SQLite database per user and hands out the table wrappers,
 * each of which reads the shared mDB field directly. The expected order is setContext, then
 * createDatabase, then the get*Table methods. Every getter returns null while mUid is 0, that is,
 * before a database is opened or after release. release closes the database and drops all
 * wrappers, so the next getter builds fresh ones.
 */
package com.sankuai.xm.meetingsdk.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.meetingsdk.util.MeetingLog;

public class DBService {

    /**
     * volatile so the double-checked locking in getInstance and releaseInstance sees a fully built
     * instance.
     */
    private static volatile DBService sInstance = null;
    /**
     * Package-private so the table classes use it directly; each of them checks for null and
     * isOpen() before use.
     */
    SQLiteDatabase mDB = null;
    private Context mContext = null;
    private long mUid = 0;
    private RoomInfoTable mRoomInfoTable = null;
    private CollectionTable mCollectionTable = null;
    private MineRoomsTable mMineTable = null;
    private RecommendTable mRecommendTable = null;
    private HistoryTable mHistoryTable = null;
    /**
     * The 1000L factor makes the product long: 30*24*3600 is 2,592,000 as an int, and times 1000L
     * gives 2,592,000,000, above the int maximum of 2,147,483,647.
     */
    private static final long ONE_MONTH = 30 * 24 * 3600 * 1000L;// 30天
    private static final long SEVEN_DAYS = 7 * 24 * 3600 * 1000L;// 7天
    private static final long FIFTEEN_DAYS = 15 * 24 * 3600 * 1000L;// 15天
    private static final long THREE_MONTHS = 3 * ONE_MONTH;// 3个月
    private static final int DB_TRANSCATION_START_LMIMT = 1;
    private static final int MAX_CACHE_NUM = 10;
    private static final int LOAD_MSG_COUNT = 200;

    /**
     * Lazily creates the singleton under the class lock; if construction throws, null is returned
     * and the next call tries again.
     */
    public static DBService getInstance() {
        if (sInstance == null) {
            synchronized (DBService.class) {
                if (sInstance == null) {
                    try {
                        sInstance = new DBService();
                        MeetingLog.log("DBService.getInstance, DBService instance created.");
                    } catch (Exception ex) {
                        sInstance = null;
                        MeetingLog.error("DBService.getInstance, exception:" + ex.toString());
                        ex.printStackTrace();
                    }
                }
            }
        }

        return sInstance;
    }

    public static void releaseInstance() {
        if (sInstance != null) {
            synchronized (DBService.class) {
                if (sInstance != null) {
                    sInstance.release();
                    sInstance = null;
                }
            }
        }
    }

    public static boolean hasInstance() {
        return (sInstance != null);
    }

    private DBService() {
    }

    /**
     * mDB keeps its closed reference after close(), so table methods fail their isOpen() check
     * instead of using it. Resetting mUid makes every getter return null until createDatabase
     * succeeds again.
     */
    public void release() {
        MeetingLog.log("DBService.release");
        if (mDB != null) {
            mDB.close();
        }

        if (mRoomInfoTable != null) {
            mRoomInfoTable.clear();
            mRoomInfoTable = null;
        }

        if (mCollectionTable != null) {
            mCollectionTable.clear();
            mCollectionTable = null;
        }

        if (mMineTable != null) {
            mMineTable.clear();
            mMineTable = null;
        }

        if (mRecommendTable != null) {
            mRecommendTable.clear();
            mRecommendTable = null;
        }

        if (mHistoryTable != null) {
            mHistoryTable.clear();
            mHistoryTable = null;
        }

        mUid = 0;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * A uid of 0 is refused with an exception because mUid == 0 is the getters' marker for no open
     * database.
     */
    @SuppressLint("SdCardPath")
    public synchronized void createDatabase(long userId, short subSid) throws Exception {
        if (userId == 0) {
            MeetingLog.error("DBService.createDatabase, uid==0.");
            throw new Exception("DBService.createDatabase with uid==0.");
        }

        String db_file = null;

        // Switching users first releases the previous database and the table wrappers holding its
        // cached rows.
        if (mDB != null) {
            release();
        }

        if (mContext != null) {
            // The file name is <userId>-<subSid>_meetingsdk.db; for userId 123 and subSid 1 that
            // gives 123-1_meetingsdk.db in the app's files directory.
            db_file = mContext.getFilesDir() + "/" + Long.toString(userId) +
                    "-" + Short.toString(subSid) + "_meetingsdk.db";
        } else {
            MeetingLog.error("DBService.createDatabase, context==null.");
            db_file = "/data/data/com.example.meeting/files/" + Long.toString(userId) +
                    "-" + Short.toString(subSid) + "_meetingsdk.db";
        }

        MeetingLog.log("DBService.createDatabase, db file=" + db_file);

        DBHelper dbHelper = new DBHelper(mContext, db_file, 1);
        if (dbHelper == null) {
            MeetingLog.error("DBService.createDatabase, dbHelper==null.");
        }

        mDB = dbHelper.getWritableDatabase();
        // Set only after getWritableDatabase returns, so if opening throws, the getters keep
        // returning null.
        mUid = userId;
    }

    public RoomInfoTable getRoomInfoTable() {
        if (mUid == 0) {
            return null;
        }

        if (null == mRoomInfoTable) {
            mRoomInfoTable = new RoomInfoTable(this);
        }

        return mRoomInfoTable;
    }

    public CollectionTable getCollectionTable() {
        if (mUid == 0) {
            return null;
        }

        if (null == mCollectionTable) {
            mCollectionTable = new CollectionTable(this);
            // Only the collection table is preloaded, because its reads are served from memory and
            // so its rows must be loaded once when it is created.
            mCollectionTable.loadAllData();
        }

        return mCollectionTable;
    }

    public MineRoomsTable getMineRoomsTable() {
        if (mUid == 0) {
            return null;
        }

        if (null == mMineTable) {
            mMineTable = new MineRoomsTable(this);
        }

        return mMineTable;
    }

    public RecommendTable getRecommendTable() {
        if (mUid == 0) {
            return null;
        }

        if (null == mRecommendTable) {
            mRecommendTable = new RecommendTable(this);
        }

        return mRecommendTable;
    }

    public HistoryTable getHistoryTable() {
        if (mUid == 0) {
            return null;
        }

        if (null == mHistoryTable) {
            mHistoryTable = new HistoryTable(this);
        }

        return mHistoryTable;
    }

}
