/*
 * Keeps one process-wide handle to a per-user SQLite database and hands out store and table
 * objects, each built from this service on first request. createDatabase closes any earlier
 * database and opens the file named from the uid and app id. It then builds and preloads the chat
 * list, message and sync-read stores, and schedules a cache trim after 60 seconds and a row count
 * after 15 seconds. Message counts per uid sit in a static map that is seeded from saved
 * preferences on open, then refreshed and saved back by the delayed count. release closes the
 * database and clears and drops most cached stores.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ImDBService {
    /**
     * Volatile so the double-checked lock in getInstance never hands out a reference before
     * construction has finished.
     */
    private static volatile ImDBService instance;
    /**
     * Keyed by uid; each value holds two counts, index 0 for peer messages and index 1 for group
     * messages. Being static, it outlives destroyInstance, but release empties it for every uid.
     */
    private static final ConcurrentHashMap<Long, Long[]> msgCounts = new ConcurrentHashMap();
    private GInfoLocalSearchTable gInfoLocalSearchTable;
    /**
     * Null until openDatabase assigns it; release closes it but leaves the reference in place.
     */
    SQLiteDatabase db;
    private Context context;
    private MsgStore msgStore;
    private GroupMsgCache groupMsgCache;
    private ChatListStore chatListStore;
    private GInfoTable gInfoTable;
    private GroupMemberTable groupMemberTable;
    private GListTable gListTable;
    private GroupPermitTable groupPermitTable;
    private ImSyncReadTable syncReadTable;

    /**
     * Double-checked locking: only the first caller inside the lock constructs. If construction
     * throws, the error is logged and instance stays null, so callers must handle a null return.
     */
    public static ImDBService getInstance() {
        if(instance == null) {
            synchronized(ImDBService.class) {
                if(instance == null) {
                    try {
                        instance = new ImDBService();
                        ImLog.debug("DBService.getInstance, DBService instance created.");
                    } catch (Exception e) {
                        instance = null;
                        ImLog.error("DBService.getInstance, exception:" + e.toString());
                    }
                }
            }
        }

        return instance;
    }

    /**
     * release runs under the class lock before the reference is cleared, so the next getInstance
     * builds a fresh, unopened service.
     */
    public static void destroyInstance() {
        if(instance != null) {
            synchronized(ImDBService.class) {
                if(instance != null) {
                    instance.release();
                    instance = null;
                }
            }
        }

    }

    /**
     * Nothing is opened here; every collaborator stays null until createDatabase or a lazy getter
     * fills it.
     */
    private ImDBService() {
        this.db = null;
        this.context = null;
        this.msgStore = null;
        this.groupMsgCache = null;
        this.chatListStore = null;
        this.gInfoTable = null;
        this.groupMemberTable = null;
        this.gListTable = null;
        this.groupPermitTable = null;
        this.syncReadTable = null;
    }

    /**
     * The database is closed first. Each cached store is then cleared and set to null, so a later
     * getter builds a new one instead of returning stale data.
     */
    public void release() {
        ImLog.debug("DBService.release");
        if(this.db != null) {
            this.db.close();
        }

        if(this.msgStore != null) {
            this.msgStore.clearCache();
            this.msgStore = null;
        }

        if(this.groupMsgCache != null) {
            this.groupMsgCache.clear();
            this.groupMsgCache = null;
        }

        if(this.chatListStore != null) {
            this.chatListStore.clear();
            this.chatListStore = null;
        }

        if(this.gInfoTable != null) {
            this.gInfoTable.clear();
            this.gInfoTable = null;
        }

        if(this.groupMemberTable != null) {
            this.groupMemberTable.clearCache();
            this.groupMemberTable = null;
        }

        if(this.gListTable != null) {
            this.gListTable.clear();
            this.gListTable = null;
        }

        if(this.groupPermitTable != null) {
            this.groupPermitTable.reset();
            this.groupPermitTable = null;
        }

        if(this.syncReadTable != null) {
            this.syncReadTable.clearSyncItems();
            this.syncReadTable = null;
        }

        msgCounts.clear();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Uses the same path rule and version 5 as openDatabase and passes the listener on to the
     * helper's upgradeDB. If setContext was never called, the fallback directory is used.
     */
    public void upgradeDB(long uid, short appId, DbStateListener listener) {
        String dbFile = this.getDbFilePath(uid, appId);
        ImLog.debug("DBService.upgradeDB, db file=" + dbFile);
        (new ImDbHelper(this.context, dbFile, 5)).upgradeDB(listener);
    }

    /**
     * Synchronized so two opens cannot interleave. A uid of 0 is rejected with an exception before
     * anything is closed. An already open database is released first, which also wipes msgCounts
     * before the counts are reseeded below.
     */
    @SuppressLint({"SdCardPath"})
    public synchronized void createDatabase(long uid, short context) throws Exception {
        if(uid == 0L) {
            ImLog.error("DBService.createDatabase, uid==0.");
            throw new Exception("DBService.createDatabase with uid==0.");
        }
        // The timing covers opening, store preloading and reading the saved counts.
        long startTime = System.currentTimeMillis();
        if(this.db != null) {
            this.release();
        }

        String dbFile = this.getDbFilePath(uid, context);
        ImLog.debug("DBService.createDatabase, db file=" + dbFile);
        this.openDatabase(dbFile);
        // The counts are seeded from values saved by the last queryMessageCount, so getMsgCount
        // has numbers before the delayed query runs. Example: saved 120 peer and 30 group give
        // counts {120, 30}, and the event records msg_num 150.
        Long[] counts = new Long[]{Long.valueOf(0L), Long.valueOf(0L)};
        counts[0] = Long.valueOf(PreferenceHelper.getInstance().getLong("peer_msg_count", 0L));
        counts[1] = Long.valueOf(PreferenceHelper.getInstance().getLong("group_msg_count", 0L));
        msgCounts.put(Long.valueOf(uid), counts);

        HashMap<String, Object> map = new HashMap<>();
        map.put("time", System.currentTimeMillis() - startTime);
        map.put("msg_num", counts[0] + counts[1]);
        TimingTracker.recordEvent("iddr", map);
    }

    /**
     * Example: uid 42 and appId 3 give "<filesDir>/42-3_im.db". Without a context, a fixed files
     * directory is used instead.
     */
    private String getDbFilePath(long uid, short appId) {
        String path;
        if(this.context != null) {
            path = this.context.getFilesDir() + File.separator + Long.toString(uid) + "-" + Short.toString(appId) + "_im.db";
        } else {
            path = "/data/data/com.example.messenger/files/" + Long.toString(uid) + "-" + Short.toString(appId) + "_im.db";
        }

        return path;
    }

    /**
     * db is assigned before any store is created or loaded. The status adjustments use the uid
     * from LoginSession, not the uid passed to createDatabase.
     */
    private void openDatabase(String path) {
        this.db = (new ImDbHelper(this.context, path, 5)).getWritableDatabase();
        this.chatListStore = new ChatListStore(this);
        this.chatListStore.loadChatList();
        this.msgStore = new MsgStore(this);
        this.msgStore.adjustMsgStatus(LoginSession.getInstance().getUid());
        this.groupMsgCache = new GroupMsgCache(this);
        this.groupMsgCache.adjustSenderStatus(LoginSession.getInstance().getUid());
        this.syncReadTable = new ImSyncReadTable(this);
        this.syncReadTable.loadSyncItems();
        CacheTrimTask trimTask = new CacheTrimTask();
        // The trim runs on ProtoWorker after 60000 ms, while the count query goes to TaskScheduler
        // after 15000 ms.
        ProtoWorker.getInstance().postDelayed(trimTask, 60000);

        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryMessageCount();
            }
        }, 15000);
    }

    /**
     * Does nothing unless the database is open. Both counts run inside one transaction. hasCount
     * becomes true if either query yields a row, and only then are the counts stored and saved.
     * getInt reads each count as an int before it is widened to long.
     */
    final void queryMessageCount() {
        if(this.db != null && this.db.isOpen()) {
            boolean hasCount = false;
            Cursor grpCursor = null;
            Cursor msgCursor = null;

            this.db.beginTransaction();
            try {
                Long[] counts = new Long[]{Long.valueOf(0L), Long.valueOf(0L)};
                long startTime = System.currentTimeMillis();
                msgCursor = this.db.rawQuery("select count(1) from msg_info", null);
                // The row is read only when the cursor exists, is non-empty and can move to its
                // first row; otherwise that count stays 0.
                if(msgCursor != null && msgCursor.getCount() > 0 && msgCursor.moveToFirst()) {
                    counts[0] = Long.valueOf(counts[0].longValue() + (long)msgCursor.getInt(0));
                    hasCount = true;
                }

                long msgTime = System.currentTimeMillis();
                grpCursor = this.db.rawQuery("select count(1) from grp_msg_info", null);
                if(grpCursor != null && grpCursor.getCount() > 0 && grpCursor.moveToFirst()) {
                    counts[1] = Long.valueOf(counts[1].longValue() + (long)grpCursor.getInt(0));
                    hasCount = true;
                }

                long grpTime = System.currentTimeMillis();
                // Marked successful before the counts are used. If a query throws first, the
                // finally block ends the transaction without this mark.
                this.db.setTransactionSuccessful();
                if(hasCount) {
                    // Stored under the logged-in uid, and saved to preferences so the next
                    // createDatabase seeds from them. Example: 500 peer and 80 group rows give an
                    // ilmc event with msg_num 500 and an ilgc event with msg_num 80.
                    msgCounts.put(LoginSession.getInstance().getUid(), counts);
                    PreferenceHelper.save(PreferenceHelper.getInstance().putLong("peer_msg_count", counts[0].longValue()));
                    PreferenceHelper.save(PreferenceHelper.getInstance().putLong("group_msg_count", counts[1].longValue()));
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("time", msgTime - startTime);
                    map.put("msg_num", counts[0]);
                    TimingTracker.recordEvent("ilmc", map);
                    HashMap<String, Object> map2 = new HashMap<String, Object>();
                    map2.put("time", grpTime - msgTime);
                    map2.put("msg_num", counts[1]);
                    TimingTracker.recordEvent("ilgc", map2);
                }

                ImLog.debug("DBService.queryMessageCount, count = " + (counts[0].longValue() + counts[1].longValue()) + ", msg_time = " + (msgTime - startTime) + "ms,grp_msg_time = " + (grpTime - msgTime) + "ms");
            } catch (Exception e) {
                ImLog.error("DBService.queryMessageCount, ex = " + e.getMessage());
            } finally {
                // Checked because endTransaction must match the beginTransaction above exactly
                // once.
                if(this.db.inTransaction()) {
                    this.db.endTransaction();
                }

                // Both cursors are closed whether the queries succeeded or threw.
                if(msgCursor != null) {
                    msgCursor.close();
                }

                if(grpCursor != null) {
                    grpCursor.close();
                }

            }
        }

    }

    /**
     * Returns the stored array itself, or null when no count exists for that uid, for example
     * after release.
     */
    public synchronized Long[] getMsgCount(long uid) {
        return msgCounts.containsKey(Long.valueOf(uid))?msgCounts.get(Long.valueOf(uid)):null;
    }

    /**
     * These lazy getters are not synchronized. Concurrent first calls could each construct an
     * instance.
     */
    public MsgStore getMsgStore() {
        if(this.msgStore == null) {
            this.msgStore = new MsgStore(this);
        }

        return this.msgStore;
    }

    public GroupMsgCache getGroupMsgCache() {
        if(this.groupMsgCache == null) {
            this.groupMsgCache = new GroupMsgCache(this);
        }

        return this.groupMsgCache;
    }

    /**
     * Unlike the plain getters, this one and those for GListTable and ImSyncReadTable also load
     * their data on first creation.
     */
    public ChatListStore getChatListStore() {
        if(this.chatListStore == null) {
            this.chatListStore = new ChatListStore(this);
            this.chatListStore.loadChatList();
        }

        return this.chatListStore;
    }

    public GInfoTable getGInfoTable() {
        if(this.gInfoTable == null) {
            this.gInfoTable = new GInfoTable(this);
        }

        return this.gInfoTable;
    }

    public GroupMemberTable getGroupMemberTable() {
        if(this.groupMemberTable == null) {
            this.groupMemberTable = new GroupMemberTable(this);
        }

        return this.groupMemberTable;
    }

    public GListTable getGListTable() {
        if(this.gListTable == null) {
            this.gListTable = new GListTable(this);
            this.gListTable.loadGList();
        }

        return this.gListTable;
    }

    public GroupPermitTable getGroupPermitTable() {
        if(this.groupPermitTable == null) {
            this.groupPermitTable = new GroupPermitTable(this);
        }

        return this.groupPermitTable;
    }

    public ImSyncReadTable getSyncReadTable() {
        if(this.syncReadTable == null) {
            this.syncReadTable = new ImSyncReadTable(this);
            this.syncReadTable.loadSyncItems();
        }

        return this.syncReadTable;
    }

    /**
     * release never touches this table, so it keeps its instance across release and reopen.
     */
    public GInfoLocalSearchTable getGInfoLocalSearchTable() {
        if(this.gInfoLocalSearchTable == null) {
            this.gInfoLocalSearchTable = new GInfoLocalSearchTable(this);
        }

        return this.gInfoLocalSearchTable;
    }

}
