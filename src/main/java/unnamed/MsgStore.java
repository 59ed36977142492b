/*
 * Stores chat messages in the SQLite table msg_info and serves them through a per-session
 * in-memory cache that is filled one page at a time. loadMsgs is the only path that creates a
 * session's cached map. It reads up to 200 rows, newest first, and merges them by msgUuid.
 * getRecentMsgs, countUnread and getMsgByUuid call it when the session is not cached, while
 * addMsg, addMsgs and clearMsgsBefore return without writing until it has run. getMsgs,
 * getLatestMsg, searchMsgs, adjustMsgStatus and clearOldMsgs work on the table alone and leave the
 * cache as it is. addMsg and addMsgs report 1 for success and 2 for failure.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Message store over the msg_info table with an in-memory cache. msgCache maps a key from
 * MessageConverter.buildKey(slId, peerAppId) to that session's messages, keyed by msgUuid.
 * sessionCache holds one PeerInfo per session (chatId the slId, msgId the access time, type the
 * cached count), and its access time picks the session to evict once
 * 10 are tracked. Methods that touch the caches are synchronized on this instance, and every
 * database call first checks that dbHelper.db is open.
 */
public class MsgStore {

    /**
     * Read afresh on each call, so a database that is closed or replaced between calls is caught
     * by the open check at the top of each querying method. The caches are not reset when that
     * happens.
     */
    final ImDBService dbHelper;

    /**
     * The outer key is the session key and the inner key is the message uuid, so a second message
     * with the same msgUuid replaces the first within a session. Inner maps are created only by
     * loadMsgs, which is why the add and clear-before methods fail on a session that was never
     * loaded.
     */
    private HashMap<String, HashMap<String, MsgInfo>> msgCache;

    /**
     * Filled by recordCacheEntry on each loadMsgs and emptied one entry at a time by
     * selectOldestKey. When its type field is above zero, it tells getRecentMsgs that the last
     * page read was full and that older rows may still be in the table.
     */
    private HashMap<String, PeerInfo> sessionCache;

    /**
     * Both caches start empty, and no rows are read until a session is first requested.
     */
    public MsgStore(ImDBService dbHelper) {
        super();
        this.dbHelper = dbHelper;
        this.msgCache = new HashMap<String, HashMap<String, MsgInfo>>();
        this.sessionCache = new HashMap<String, PeerInfo>();
    }

    /**
     * Empties each inner map before dropping the outer entries, then forgets all session records.
     * The table is untouched, and the next request for any session goes back to loadMsgs.
     */
    public synchronized void clearCache() {
        for(Map.Entry<String, HashMap<String, MsgInfo>> tmpEntry : this.msgCache.entrySet()) {
            tmpEntry.getValue().clear();
        }
        this.msgCache.clear();
        this.sessionCache.clear();
    }

    /**
     * Rewrites statuses in the table only, for rows sent by the given sender: msgStatus 3 becomes
     * 4 and 14 becomes 16. Cached MsgInfo objects keep their old status until their session is
     * reloaded. Failures are logged and swallowed, and an exception in the first update skips the
     * second.
     */
    public synchronized void adjustMsgStatus(long sender) {
        if (this.dbHelper.db == null || !this.dbHelper.db.isOpen()) {
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("msgStatus", Integer.valueOf(4));
            this.dbHelper.db.update("msg_info", values, "sender=? AND msgStatus=?",
                    new String[] { Long.toString(sender), Integer.toString(3) });

            // Putting msgStatus again replaces the 4 in the same ContentValues, so the second
            // update writes only 16. Neither 4 nor 16 is a source status, so the two updates don't
            // chain and give the same result in either order.
            values.put("msgStatus", Integer.valueOf(16));
            this.dbHelper.db.update("msg_info", values, "sender=? AND msgStatus=?",
                    new String[] { Long.toString(sender), Integer.toString(14) });

            ImLog.debug("DBService.MsgTable.adjustStatus");
        } catch (Exception ex) {
            ImLog.error("DBService.MsgTable.adjustStatus, ex=" + ex.getMessage());
        }
    }

    /**
     * Deletes every message of msg's session whose sstamp is strictly less than msg.sstamp, first
     * from the cached map and then from the table. The anchor message and any message with an
     * equal stamp stay. Example: cached stamps 100, 200 and 300 with msg.sstamp 200 leave 200 and
     * 300. If the session was never loaded, the method returns before the table is touched.
     */
    public synchronized void clearMsgsBefore(MsgInfo msg) {
        if (this.dbHelper.db == null || !this.dbHelper.db.isOpen()) {
            ImLog.error("DBService.clearMsgsBefore, mDB is null or is not open");
            return;
        }

        String key = MessageConverter.buildKey(msg.slId, msg.peerAppid);
        HashMap<String, MsgInfo> cache = this.msgCache.get(key);
        if (cache == null) {
            ImLog.error("DBService.clearMsgsBefore, cache is null, slId="
                    + msg.slId);
            return;
        }

        try {
            // 1. 删除缓存
            Iterator<Map.Entry<String, MsgInfo>> ite = cache.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry<String, MsgInfo> entry = ite.next();
                // Iterator.remove is used here because removing through the map while walking its
                // entry set would throw ConcurrentModificationException.
                if (entry.getValue().sstamp < msg.sstamp) {
                    ite.remove();
                }
            }

            // 2. 删除数据库消息
            this.dbHelper.db.delete("msg_info",
                    "slId=? and peerAppid=? and sstamp<?",
                    new String[] { Long.toString(msg.slId),
                            Short.toString(msg.peerAppid), Long.toString(msg.sstamp) });

        } catch (Exception ex) {
            ex.printStackTrace();
            ImLog.error("MsgInfoTable.clearMsgsBefore, ex=" + ex.toString());
        }
    }

    /**
     * Reads one page of up to 200 rows for the session, newest first, and merges them into the
     * cached map instead of replacing it, so successive calls with older lastStamp values grow the
     * cache. lastStamp 0 reads the newest page. Any other value reads only rows with sstamp
     * strictly below it. Returns false only when the database is unavailable or the query yields
     * no cursor; an empty result still counts as success.
     */
    public synchronized boolean loadMsgs(short peerAppId, long slId, long lastStamp) {
        long start = System.currentTimeMillis();
        if (this.dbHelper.db == null || !this.dbHelper.db.isOpen()) {
            ImLog.error("DBService.loadMsgs, mDB is null");
            return false;
        }
        Cursor cursor;
        // LIMIT is passed as the text 200, the same figure the full-page test uses further down.
        // Both queries sort descending, so the page holds the newest 200 rows inside the window.
        if (lastStamp == 0L) {
            cursor = this.dbHelper.db.query("msg_info", null, "peerAppid=? and slId=?",
                    new String[]{Short.toString(peerAppId),
                            Long.toString(slId)}, null, null, "sstamp DESC", String.valueOf(200));
        }else {
            cursor = this.dbHelper.db.query("msg_info", null, "peerAppid=? and slId=? and sstamp<?",
                    new String[]{Short.toString(peerAppId),
                            Long.toString(slId), Long.toString(lastStamp)}, null, null, "sstamp DESC", String.valueOf(200));
        }
        if (cursor == null) {
            ImLog.error("DBService.loadMsgs, cursor == null for table msg_info");
            return false;
        }
        // The row count decides both the empty-session path and whether the page was full.
        int cnt = cursor.getCount();
        String key = MessageConverter.buildKey(slId, peerAppId);
        if (cnt == 0) {
            ImLog.debug("DBService.loadMsgs, cursor.getCount = 0!!");
            // Even with no rows the session is recorded with cacheCount 0 and given an empty map,
            // unless it already has one. Later calls then find it cached and don't query again.
            removeOldestCache();
            recordCacheEntry(slId, peerAppId, 0);
            HashMap<String,MsgInfo> msgs = new HashMap<String, MsgInfo>();
            if (!this.msgCache.containsKey(key))
                this.msgCache.put(key, msgs);
            if (cursor != null) {
                cursor.close();
            }
            return true;
        }
        // cnt is above zero here, so moveToFirst lands on a row and the do-while reads that row
        // before the first moveToNext.
        cursor.moveToFirst();
        // Eviction runs before the session is recorded, so the size check sees the count from
        // before this session's record is written. With 10 sessions tracked, the least recently
        // used one loses its messages. That can be the very session being loaded, in which case
        // its map is rebuilt from this page alone; this is why getRecentMsgs fetches the map again
        // after calling here.
        removeOldestCache();
        // 0. 获得索引
        int idPeerAppId = cursor.getColumnIndex("peerAppid");
        int idSLID = cursor.getColumnIndex("slId");
        int idType = cursor.getColumnIndex("type");
        int idMsgId = cursor.getColumnIndex("msgid");
        int idSender = cursor.getColumnIndex("sender");
        int idRecver = cursor.getColumnIndex("recver");
        int idMsgTime = cursor.getColumnIndex("sstamp");
        int idDir = cursor.getColumnIndex("dir");
        int idMsgStatus = cursor.getColumnIndex("msgStatus");
        int idFileStatus = cursor.getColumnIndex("fileStatus");
        int idFromName = cursor.getColumnIndex("fromName");
        int idMsgUuid = cursor.getColumnIndex("msgUuid");
        int idContent = cursor.getColumnIndex("content");
        int idContentReserve1 = cursor.getColumnIndex("content_reserve1");
        int idContentReserve2 = cursor.getColumnIndex("content_reserve2");
        int idContentReserve3 = cursor.getColumnIndex("content_reserve3");
        int idReserveString1 = cursor.getColumnIndex("reserve_string1");
        int idReserveString2 = cursor.getColumnIndex("reserve_string2");
        int idReserveString3 = cursor.getColumnIndex("reserve_string3");
        int idReserve64_1 = cursor.getColumnIndex("reserve64_1");
        int idReserve64_2 = cursor.getColumnIndex("reserve64_2");
        int idReserve64_3 = cursor.getColumnIndex("reserve64_3");
        int idReserve64_4 = cursor.getColumnIndex("reserve64_4");
        int idReserve64_5 = cursor.getColumnIndex("reserve64_5");
        int idReserve32_1 = cursor.getColumnIndex("reserve32_1");
        int idReserve32_2 = cursor.getColumnIndex("reserve32_2");
        int idReserve32_3 = cursor.getColumnIndex("reserve32_3");
        int idReserve32_4 = cursor.getColumnIndex("reserve32_4");
        int idReserve32_5 = cursor.getColumnIndex("reserve32_5");
        int idExtension = cursor.getColumnIndex("extension");
        int cacheCount = 0;
        do {
            MsgInfo msg = new MsgInfo();
            msg.peerAppid = cursor.getShort(idPeerAppId);
            msg.slId = cursor.getLong(idSLID);
            // category is not read from the cursor; each message built from a row gets 1.
            msg.category = 1;
            msg.msgtype = cursor.getInt(idType);
            msg.msgId = cursor.getLong(idMsgId);
            msg.sender = cursor.getLong(idSender);
            msg.recver = cursor
                    .getLong(idRecver);
            msg.sstamp = cursor
                    .getLong(idMsgTime);
            msg.dir = cursor.getInt(idDir);
            msg.msgStatus = cursor.getInt(idMsgStatus);
            msg.fileStatus = cursor.getInt(idFileStatus);
            msg.fromName = cursor
                    .getString(idFromName);
            msg.msgUuid = cursor
                    .getString(idMsgUuid);
            msg.content = cursor
                    .getString(idContent);
            msg.content_reserve1 = cursor
                    .getString(idContentReserve1);
            msg.content_reserve2 = cursor
                    .getString(idContentReserve2);
            msg.content_reserve3 = cursor
                    .getString(idContentReserve3);
            msg.reserve_string1 = cursor
                    .getString(idReserveString1);
            msg.reserve_string2 = cursor
                    .getString(idReserveString2);
            msg.reserve_string3 = cursor
                    .getString(idReserveString3);
            msg.reserve64_1 = cursor.getLong(idReserve64_1);
            msg.reserve64_2 = cursor.getLong(idReserve64_2);
            msg.reserve64_3 = cursor.getLong(idReserve64_3);
            msg.reserve64_4 = cursor.getLong(idReserve64_4);
            msg.reserve64_5 = cursor.getLong(idReserve64_5);
            msg.reserve32_1 = cursor.getInt(idReserve32_1);
            msg.reserve32_2 = cursor.getInt(idReserve32_2);
            msg.reserve32_3 = cursor.getInt(idReserve32_3);
            msg.reserve32_4 = cursor.getInt(idReserve32_4);
            msg.reserve32_5 = cursor.getInt(idReserve32_5);
            msg.extension = cursor.getString(idExtension);
            // A message already in the map under the same msgUuid is replaced by the freshly read
            // object, so a reference handed out earlier no longer points at the cached entry.
            if (this.msgCache.containsKey(key)) {
                HashMap<String, MsgInfo> tmp = this.msgCache.get(key);
                tmp.put(msg.msgUuid, msg);
            }
            else {
                HashMap<String, MsgInfo> msgs = new HashMap<String, MsgInfo>();
                msgs.put(msg.msgUuid, msg);
                this.msgCache.put(key, msgs);
            }
            cacheCount++;
        } while (cursor.moveToNext());
        // The LIMIT caps cnt at 200, so this test means the page was full. A full page stores the
        // loaded count (200) in type, which getRecentMsgs reads as a sign that older rows may
        // remain. A short page, say 150 rows, stores 0 to show that the start of the history was
        // reached. recordCacheEntry replaces the record each time, so only the latest page decides
        // this.
        if (cnt >= 200) {
            recordCacheEntry(slId, peerAppId, cacheCount);
        }
        else {
            recordCacheEntry(slId, peerAppId, 0);
        }
        if (cursor != null) {
            cursor.close();
        }
        long time = System.currentTimeMillis() - start;

        ImLog.debug("DBService.loadMsgs, size=" + cacheCount + ", time = " + time);
        return true;
    }


    /**
     * True as soon as loadMsgs has run for the session, even when it found no rows and left an
     * empty map. It does not refresh the access time used for eviction.
     */
    public synchronized boolean hasCache(long slId, short peerAppId) {
        String key = MessageConverter.buildKey(slId, peerAppId);
        if (this.msgCache.containsKey(key)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Refreshes the access time that selectOldestKey compares, which keeps an active session from
     * being evicted. A session with no record, such as one already evicted, is left alone.
     */
    public synchronized void updateCacheTime(long slId, short peerAppId) {
        String key = MessageConverter.buildKey(slId, peerAppId);
        PeerInfo info = this.sessionCache.get(key);
        if (info == null) {
            return;
        }
        info.msgId = System.currentTimeMillis();
    }

    /**
     * selectOldestKey has already dropped the session record, so this step only discards the
     * messages. With fewer than 10 records the key is null and nothing is evicted.
     */
    private synchronized void removeOldestCache() {
        String delKey = selectOldestKey();
        if (delKey == null) {
            return;
        }
        HashMap<String, MsgInfo> cache = this.msgCache.get(delKey);
        if (cache != null) {
            cache.clear();
        }
        this.msgCache.remove(delKey);
        ImLog.debug("DBService.removeCache, delKey=" + delKey);
    }

    /**
     * Replaces any earlier record for the session, so the access time restarts at now and type
     * holds only the latest page's result. Example: a full page followed by a 50-row page leaves
     * type at 0.
     */
    private synchronized void recordCacheEntry(long slId, short peerAppId, int cacheCount) {
        PeerInfo info = new PeerInfo();
        info.peerAppid = peerAppId;
        info.chatId = slId;
        info.msgId = System.currentTimeMillis();
        info.type = cacheCount;
        String key = MessageConverter.buildKey(slId, peerAppId);
        this.sessionCache.put(key, info);
    }

    /**
     * Inserts a message or updates an existing one, and returns 1 on success or 2 on failure. The
     * session must already be cached. Whether the message is new is judged only by its msgUuid in
     * that cached map, not by the table. After any write attempt on a cached session, the
     * session's access time is refreshed.
     */
    public synchronized int addMsg(MsgInfo source) {
        // Starting at 2 makes each early return report failure.
        int ret = 2;
        if (this.dbHelper.db == null || !(this.dbHelper.db.isOpen())) {
            ImLog.error("DBService.addMsg, mDB is null or is not open");
            return ret;
        }
        if (source == null) {
            ImLog.error("DBService.addGrpMsg, msg is null");
            return ret;
        }
        // The cache is chosen from the message's own slId and peerAppid.
        String key = MessageConverter.buildKey(source.slId, source.peerAppid);
        HashMap<String, MsgInfo> cache = this.msgCache.get(key);
        if (cache == null) {
            ImLog.error("DBService.addMsg, cache is null, slId="
                    + source.slId);
            return ret;
        }
        MsgInfo msg = cache.get(source.msgUuid);
        // The uuid is unknown to the cache, so a full row with every column is inserted.
        if (msg == null) {
            ContentValues values = new ContentValues();
            values.put("peerAppid", source.peerAppid);
            values.put("slId", source.slId);
            values.put("type", source.msgtype);
            values.put("msgid", source.msgId);
            values.put("sender", source.sender);
            values.put("recver", source.recver);
            values.put("sstamp", source.sstamp);
            values.put("dir", source.dir);
            values.put("msgStatus", source.msgStatus);
            values.put("fileStatus", source.fileStatus);
            values.put("fromName", source.fromName);
            values.put("msgUuid", source.msgUuid);
            values.put("content", source.content);
            values.put("content_reserve1", source.content_reserve1);
            values.put("content_reserve2", source.content_reserve2);
            values.put("content_reserve3", source.content_reserve3);
            values.put("reserve_string1", source.reserve_string1);
            values.put("reserve_string2", source.reserve_string2);
            values.put("reserve_string3", source.reserve_string3);
            values.put("reserve64_1", source.reserve64_1);
            values.put("reserve64_2", source.reserve64_2);
            values.put("reserve64_3", source.reserve64_3);
            values.put("reserve64_4", source.reserve64_4);
            values.put("reserve64_5", source.reserve64_5);
            values.put("reserve32_1", source.reserve32_1);
            values.put("reserve32_2", source.reserve32_2);
            values.put("reserve32_3", source.reserve32_3);
            values.put("reserve32_4", source.reserve32_4);
            values.put("reserve32_5", source.reserve32_5);
            values.put("extension", source.extension);
            try {
                // Only an exception from insert leads to 2 here. The row id that insert returns is
                // not examined, and the cache entry is added once insert returns.
                this.dbHelper.db.insert("msg_info", null, values);
                // The caller's source object itself becomes the cached entry, so later changes the
                // caller makes to it show up in the cache.
                cache.put(source.msgUuid, source);
                ret = 1;
            } catch (Exception ex) {
                ImLog.error("DBService.addMsg, e=" + ex.getMessage());
                ret = 2;
            }
        }else {
            // The cached object is changed in place as each flag bit is tested, so the cache
            // already holds the new values even if the table update below throws. Example: flag
            // 0x2 | 0x8 = 0xA sets msgStatus and content and writes just those two columns.
            MsgInfo dest = msg;
            ContentValues values = new ContentValues();
            // only the fields flagged in updateMask are copied and written
            if ((source.flag & 0x20000) != 0) {
                dest.msgtype = source.msgtype;
                values.put("type", source.msgtype);
            }
            if ((source.flag & 1) != 0) {
                dest.msgId = source.msgId;
                values.put("msgid", source.msgId);
            }
            if ((source.flag & 2) != 0) {
                dest.msgStatus = source.msgStatus;
                values.put("msgStatus", source.msgStatus);
            }
            if ((source.flag & 4) != 0) {
                dest.fileStatus = source.fileStatus;
                values.put("fileStatus", source.fileStatus);
            }
            if ((source.flag & 8) != 0) {
                dest.content = source.content;
                values.put("content", source.content);
            }
            if ((source.flag & 0x10) != 0) {
                dest.content_reserve1 = source.content_reserve1;
                values.put("content_reserve1", source.content_reserve1);
            }
            if ((source.flag & 0x20) != 0) {
                dest.content_reserve2 = source.content_reserve2;
                values.put("content_reserve2", source.content_reserve2);
            }
            if ((source.flag & 0x40) != 0) {
                dest.content_reserve3 = source.content_reserve3;
                values.put("content_reserve3", source.content_reserve3);
            }
            if ((source.flag & 0x80) != 0) {
                dest.reserve_string1 = source.reserve_string1;
                values.put("reserve_string1", source.reserve_string1);
            }
            if ((source.flag & 0x100) != 0) {
                dest.reserve_string2 = source.reserve_string2;
                values.put("reserve_string2", source.reserve_string2);
            }
            if ((source.flag & 0x200) != 0) {
                dest.reserve_string3 = source.reserve_string3;
                values.put("reserve_string3", source.reserve_string3);
            }
            if ((source.flag & 0x400) != 0) {
                dest.reserve32_1 = source.reserve32_1;
                values.put("reserve32_1", source.reserve32_1);
            }
            if ((source.flag & 0x800) != 0) {
                dest.reserve32_2 = source.reserve32_2;
                values.put("reserve32_2", source.reserve32_2);
            }
            if ((source.flag & 0x1000) != 0) {
                dest.reserve32_3 = source.reserve32_3;
                values.put("reserve32_3", source.reserve32_3);
            }
            if ((source.flag & 0x2000) != 0) {
                dest.reserve32_4 = source.reserve32_4;
                values.put("reserve32_4", source.reserve32_4);
            }
            if ((source.flag & 0x4000) != 0) {
                dest.reserve64_1 = source.reserve64_1;
                values.put("reserve64_1", source.reserve64_1);
            }
            if ((source.flag & 0x8000) != 0) {
                dest.sstamp = source.sstamp;
                values.put("sstamp", source.sstamp);
            }
            if ((source.flag & 0x10000) != 0) {
                dest.extension = source.extension;
                values.put("extension", source.extension);
            }
            // The row is matched by msgUuid alone, without slId or peerAppid.
            String whereClause = "msgUuid=?";
            String[] whereValue = { source.msgUuid };
            try {
                // With no flag bit set, values is empty. SQLiteDatabase.update rejects empty
                // values with an IllegalArgumentException, which lands in the catch and leaves ret
                // at 2.
                this.dbHelper.db.update("msg_info", values, whereClause, whereValue);
                ret = 1;
            } catch (Exception ex) {
                ImLog.error("DBService.addMsg, ex=" + ex.toString());
            }
        }
        // Reached whether or not the write succeeded, as long as the session was cached.
        updateCacheTime(source.slId, source.peerAppid);
        return ret;
    }

    /**
     * Writes a batch for one session and returns 1 or 2. The cache used is the one named by the
     * peerAppId and slId arguments, while inserted rows take slId and peerAppid from each message,
     * so the batch has to hold messages of that session. A single message goes through addMsg. Two
     * or more run in one transaction, and the batch takes effect on table and cache either in full
     * or not at all.
     */
    public synchronized int addMsgs(short peerAppId, long slId,
                                           ArrayList<MsgInfo> msgs) {
        int ret = 2;
        if (this.dbHelper.db == null || !(this.dbHelper.db.isOpen())) {
            ImLog.error("DBService.addMsgs, mDB is null or is not open");
            return ret;
        }
        if (msgs == null || msgs.isEmpty()) {
            ImLog.error("DBService.addMsgs, msgs is empty");
            return ret;
        }
        long start = System.currentTimeMillis();
        String key = MessageConverter.buildKey(slId, peerAppId);
        HashMap<String, MsgInfo> cache = this.msgCache.get(key);
        if (cache == null) {
            ImLog.error("DBService.addMsgs, cache is null, slId=" + slId);
            return 2;
        }
        // The empty case was rejected above, so this branch handles exactly one message. addMsg
        // repeats the checks and picks its cache from the message itself.
        if (msgs.size() <= 1) {
            for (MsgInfo msg : msgs) {
                ret = addMsg(msg);
            }
        } else {
            // Two or more messages share one transaction. Any exception skips
            // setTransactionSuccessful, so endTransaction rolls back every row of the batch, the
            // cache is put back as it was and the result is 2.
            HashMap<String, MsgInfo> before = new HashMap<String, MsgInfo>(cache);
            this.dbHelper.db.beginTransaction();
            try {
                for (MsgInfo source : msgs) {
                    ContentValues values = null;
                    // A uuid that appears twice in the batch is inserted on its first occurrence.
                    // The loop then puts it into the cache, so the second occurrence is handled as
                    // an update.
                    MsgInfo dest = cache.get(source.msgUuid);
                    if (dest == null) {
                        values = new ContentValues();
                        values.put("peerAppid", source.peerAppid);
                        values.put("slId", source.slId);
                        values.put("type", source.msgtype);
                        values.put("msgid", source.msgId);
                        values.put("sender", source.sender);
                        values.put("recver", source.recver);
                        values.put("sstamp", source.sstamp);
                        values.put("dir", source.dir);
                        values.put("msgStatus", source.msgStatus);
                        values.put("fileStatus", source.fileStatus);
                        values.put("fromName", source.fromName);
                        values.put("msgUuid", source.msgUuid);
                        values.put("content", source.content);
                        values.put("content_reserve1", source.content_reserve1);
                        values.put("content_reserve2", source.content_reserve2);
                        values.put("content_reserve3", source.content_reserve3);
                        values.put("reserve_string1", source.reserve_string1);
                        values.put("reserve_string2", source.reserve_string2);
                        values.put("reserve_string3", source.reserve_string3);
                        values.put("reserve64_1", source.reserve64_1);
                        values.put("reserve64_2", source.reserve64_2);
                        values.put("reserve64_3", source.reserve64_3);
                        values.put("reserve64_4", source.reserve64_4);
                        values.put("reserve64_5", source.reserve64_5);
                        values.put("reserve32_1", source.reserve32_1);
                        values.put("reserve32_2", source.reserve32_2);
                        values.put("reserve32_3", source.reserve32_3);
                        values.put("reserve32_4", source.reserve32_4);
                        values.put("reserve32_5", source.reserve32_5);
                        values.put("extension", source.extension);

                        // As in addMsg, only an exception aborts the batch; the return value of
                        // insert is not examined.
                        this.dbHelper.db.insert("msg_info", null, values);
                    } else {
                        // The flagged fields are set on the object returned by copy(), and that
                        // object is what the loop puts into the cache. The map saved in before
                        // keeps pointing at the previously cached objects, and the catch restores
                        // those.
                        dest = dest.copy();
                        values = new ContentValues();
                        if ((source.flag & 0x20000) != 0) {
                            dest.msgtype = source.msgtype;
                            values.put("type", source.msgtype);
                        }
                        if ((source.flag & 1) != 0) {
                            dest.msgId = source.msgId;
                            values.put("msgid", source.msgId);
                        }
                        if ((source.flag & 2) != 0) {
                            dest.msgStatus = source.msgStatus;
                            values.put("msgStatus", source.msgStatus);
                        }
                        if ((source.flag & 4) != 0) {
                            dest.fileStatus = source.fileStatus;
                            values.put("fileStatus", source.fileStatus);
                        }
                        if ((source.flag & 8) != 0) {
                            dest.content = source.content;
                            values.put("content", source.content);
                        }
                        if ((source.flag & 0x10) != 0) {
                            dest.content_reserve1 = source.content_reserve1;
                            values.put("content_reserve1", source.content_reserve1);
                        }
                        if ((source.flag & 0x20) != 0) {
                            dest.content_reserve2 = source.content_reserve2;
                            values.put("content_reserve2", source.content_reserve2);
                        }
                        if ((source.flag & 0x40) != 0) {
                            dest.content_reserve3 = source.content_reserve3;
                            values.put("content_reserve3", source.content_reserve3);
                        }
                        if ((source.flag & 0x80) != 0) {
                            dest.reserve_string1 = source.reserve_string1;
                            values.put("reserve_string1", source.reserve_string1);
                        }
                        if ((source.flag & 0x100) != 0) {
                            dest.reserve_string2 = source.reserve_string2;
                            values.put("reserve_string2", source.reserve_string2);
                        }
                        if ((source.flag & 0x200) != 0) {
                            dest.reserve_string3 = source.reserve_string3;
                            values.put("reserve_string3", source.reserve_string3);
                        }
                        if ((source.flag & 0x400) != 0) {
                            dest.reserve32_1 = source.reserve32_1;
                            values.put("reserve32_1", source.reserve32_1);
                        }
                        if ((source.flag & 0x800) != 0) {
                            dest.reserve32_2 = source.reserve32_2;
                            values.put("reserve32_2", source.reserve32_2);
                        }
                        if ((source.flag & 0x1000) != 0) {
                            dest.reserve32_3 = source.reserve32_3;
                            values.put("reserve32_3", source.reserve32_3);
                        }
                        if ((source.flag & 0x2000) != 0) {
                            dest.reserve32_4 = source.reserve32_4;
                            values.put("reserve32_4", source.reserve32_4);
                        }
                        if ((source.flag & 0x4000) != 0) {
                            dest.reserve64_1 = source.reserve64_1;
                            values.put("reserve64_1", source.reserve64_1);
                        }
                        if ((source.flag & 0x8000) != 0) {
                            dest.sstamp = source.sstamp;
                            values.put("sstamp", source.sstamp);
                        }
                        if ((source.flag & 0x10000) != 0) {
                            dest.extension = source.extension;
                            values.put("extension", source.extension);
                        }
                        String whereClause = "msgUuid=?";
                        String[] whereValue = { source.msgUuid };
                        this.dbHelper.db.update("msg_info", values, whereClause, whereValue);
                    }
                    // A new message is cached as the caller's own object. An updated one is cached
                    // as the modified copy, which replaces the previously cached object in the
                    // map.
                    cache.put(source.msgUuid, dest == null ? source : dest);
                }
                // Reached only when every message was written without an exception. It marks the
                // transaction so that endTransaction commits instead of rolling back.
                this.dbHelper.db.setTransactionSuccessful();
                ret = 1;
            } catch (Exception ex) {
                ImLog.error("DBService.addMsgs, ex=" + ex.toString());
                cache.clear();
                cache.putAll(before);
                ret = 2;
            } finally {
                // endTransaction commits or rolls back depending on whether
                // setTransactionSuccessful was called. The inTransaction check skips it when no
                // transaction is open on this thread.
                if (this.dbHelper.db.inTransaction()) {
                    this.dbHelper.db.endTransaction();
                }
            }
            // Only the batch path refreshes here, because the single-message path already
            // refreshed inside addMsg.
            updateCacheTime(slId, peerAppId);
        }
        long time = System.currentTimeMillis() - start;
        ImLog.debug("DBService.addMsgs, use time=" + time + ", msgs.size=" + msgs.size());
        return ret;
    }

    /**
     * Returns up to maxCount messages of a session that are older than sstamp, newest first;
     * sstamp 0 means no upper bound. The session is loaded if needed, and its cached entries below
     * sstamp are collected. If that gives fewer than maxCount and the last page was full, one more
     * page older than the oldest collected stamp is loaded and added. The list holds the cached
     * MsgInfo objects themselves. Example: sstamp 0, 200 cached messages and maxCount 20 return
     * the 20 newest.
     */
    public synchronized ArrayList<MsgInfo> getRecentMsgs(long slId, long sstamp, int maxCount, short peerAppId) {
        ArrayList<MsgInfo> temp = new ArrayList<MsgInfo>();
        // When the session is not cached, the first load starts at sstamp. It reads the 200 rows
        // just below the requested point, or the newest 200 when sstamp is 0.
        boolean hasCache = hasCache(slId, peerAppId);
        if (!hasCache) {
            boolean ret = loadMsgs(peerAppId, slId, sstamp);
            if (!ret) {
                return temp;
            }
        }
        ArrayList<MsgInfo> output = new ArrayList<MsgInfo>();
        String key = MessageConverter.buildKey(slId, peerAppId);
        HashMap<String, MsgInfo> cache = this.msgCache.get(key);
        // A session that was loaded but had no rows has an empty map and yields an empty list
        // here.
        if (cache == null || cache.isEmpty()) {
            return temp;
        }
        int count = 0;
        // mark tracks the oldest collected stamp and starts at sstamp. Example: sstamp 0 with
        // cached stamps 500, 300 and 400 gives mark 300. sstamp 450 with the same cache collects
        // 300 and 400 and also gives 300. If nothing lies below sstamp, mark stays at sstamp and
        // the extra page starts there.
        long mark = sstamp;
        Iterator<Map.Entry<String, MsgInfo>> ite = cache.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, MsgInfo> entry = ite.next();
            MsgInfo msg = entry.getValue();
            // Messages at or above sstamp are skipped, so the message at the request point itself
            // is excluded.
            if (sstamp != 0L && msg.sstamp >= sstamp) {
                continue;
            }
            temp.add(msg);
            count++;
            if (mark == 0L || mark > msg.sstamp) {
                mark = msg.sstamp;
            }
        }
        // Goes back to the database only when the cache could not fill the request and the session
        // record says older rows may remain.
        if (count < maxCount) {
            PeerInfo cacheInfo = this.sessionCache.get(key);
            if (cacheInfo == null) {
                return temp;
            }
            // more rows were left in the database: load those older than the oldest cached one
            if (cacheInfo.type > 0) {
                // The boolean result is not checked. The map is fetched again because this load
                // can evict the same session and rebuild its map from the new page.
                loadMsgs(peerAppId, slId, mark);
                cache = this.msgCache.get(key);
                ite = cache.entrySet().iterator();
                while (ite.hasNext()) {
                    Map.Entry<String, MsgInfo> entry = ite.next();
                    MsgInfo msg = entry.getValue();
                    // Every entry collected in the first pass has sstamp at or above mark, so the
                    // strict test adds only messages from the newly loaded page, each one once.
                    if (msg.sstamp < mark) {
                        temp.add(msg);
                        count++;
                    }
                }
            }
        }
        // HashMap iteration gives no order, so sorting waits until both passes are done. Only then
        // is the list cut down to maxCount.
        temp = sortMsgs(temp);
        int cnt = maxCount;
        if (cnt > temp.size()) {
            cnt = temp.size();
        }
        for (int i = 0; i < cnt; i++) {
            output.add(temp.get(i));
        }
        return output;
    }

    /**
     * Reads rows straight from the table without touching the cache and returns new MsgInfo
     * objects. Both bounds are exclusive, and a value of 0 or less leaves that side open; with
     * both sides open the result is empty. Only the window bounded by startStamp alone is ordered
     * oldest first; the other two are newest first. Example: start 0, end 1000 and limit 20 give
     * the 20 newest rows below 1000.
     */
    public synchronized List<MsgInfo> getMsgs(short peerAppId, long slId, long startStamp, long endStamp, int limit) {
        List<MsgInfo> msgList = new ArrayList<MsgInfo>();
        if (this.dbHelper.db == null || !this.dbHelper.db.isOpen()) {
            ImLog.error("DBService getMsgs, mDB is null");
            return msgList;
        }
        if (startStamp <= 0L && endStamp <= 0L) {
            return msgList;
        }
        Cursor cursor;
        // limit goes to SQLite as text. In SQLite a negative LIMIT means no limit, and 0 returns
        // no rows.
        if (startStamp <= 0L) {
            cursor = this.dbHelper.db.query("msg_info", null, "peerAppid=? AND slId=? AND sstamp<?",
                    new String[]{Short.toString(peerAppId), Long.toString(slId),
                            String.valueOf(endStamp)}, null, null, "sstamp DESC", String.valueOf(limit));
        } else if (endStamp <= 0L) {
            // With only a lower bound the order is ascending, so limit keeps the rows that come
            // right after startStamp.
            cursor = this.dbHelper.db.query("msg_info", null, "peerAppid=? AND slId=? AND sstamp>?",
                    new String[]{Short.toString(peerAppId), Long.toString(slId),
                            String.valueOf(startStamp)}, null, null, "sstamp ASC", String.valueOf(limit));
        } else {
            // With both bounds the order is descending, so limit keeps the rows just below
            // endStamp.
            cursor = this.dbHelper.db.query("msg_info", null, "peerAppid=? AND slId=? AND sstamp>? AND sstamp<?",
                    new String[]{Short.toString(peerAppId), Long.toString(slId),
                            String.valueOf(startStamp), String.valueOf(endStamp)}, null, null, "sstamp DESC",
                    String.valueOf(limit));
        }
        if (cursor == null) {
            ImLog.error("DBService getMsgs, cursor == null for table msg_info");
            return msgList;
        }
        // An empty window is logged as an error and yields an empty list.
        if (cursor.getCount() <= 0) {
            cursor.close();
            ImLog.error("DBService getMsgs, error cursor count=0");
            return msgList;
        }
        cursor.moveToFirst();
        // 0. 获得索引
        int idPeerAppId = cursor.getColumnIndex("peerAppid");
        int idSLID = cursor.getColumnIndex("slId");
        int idType = cursor.getColumnIndex("type");
        int idMsgId = cursor.getColumnIndex("msgid");
        int idSender = cursor.getColumnIndex("sender");
        int idRecver = cursor.getColumnIndex("recver");
        int idMsgTime = cursor.getColumnIndex("sstamp");
        int idDir = cursor.getColumnIndex("dir");
        int idMsgStatus = cursor.getColumnIndex("msgStatus");
        int idFileStatus = cursor.getColumnIndex("fileStatus");
        int idFromName = cursor.getColumnIndex("fromName");
        int idMsgUuid = cursor.getColumnIndex("msgUuid");
        int idContent = cursor.getColumnIndex("content");
        int idContentReserve1 = cursor.getColumnIndex("content_reserve1");
        int idContentReserve2 = cursor.getColumnIndex("content_reserve2");
        int idContentReserve3 = cursor.getColumnIndex("content_reserve3");
        int idReserveString1 = cursor.getColumnIndex("reserve_string1");
        int idReserveString2 = cursor.getColumnIndex("reserve_string2");
        int idReserveString3 = cursor.getColumnIndex("reserve_string3");
        int idReserve64_1 = cursor.getColumnIndex("reserve64_1");
        int idReserve64_2 = cursor.getColumnIndex("reserve64_2");
        int idReserve64_3 = cursor.getColumnIndex("reserve64_3");
        int idReserve64_4 = cursor.getColumnIndex("reserve64_4");
        int idReserve64_5 = cursor.getColumnIndex("reserve64_5");
        int idReserve32_1 = cursor.getColumnIndex("reserve32_1");
        int idReserve32_2 = cursor.getColumnIndex("reserve32_2");
        int idReserve32_3 = cursor.getColumnIndex("reserve32_3");
        int idReserve32_4 = cursor.getColumnIndex("reserve32_4");
        int idReserve32_5 = cursor.getColumnIndex("reserve32_5");
        int idExtension = cursor.getColumnIndex("extension");
        do {
            MsgInfo msg = new MsgInfo();
            msg.peerAppid = cursor.getShort(idPeerAppId);
            msg.slId = cursor.getLong(idSLID);
            msg.category = 1;
            msg.msgtype = cursor.getInt(idType);
            msg.msgId = cursor.getLong(idMsgId);
            msg.sender = cursor.getLong(idSender);
            msg.recver = cursor.getLong(idRecver);
            msg.sstamp = cursor.getLong(idMsgTime);
            msg.dir = cursor.getInt(idDir);
            msg.msgStatus = cursor.getInt(idMsgStatus);
            msg.fileStatus = cursor.getInt(idFileStatus);
            msg.fromName = cursor.getString(idFromName);
            msg.msgUuid = cursor.getString(idMsgUuid);
            msg.content = cursor.getString(idContent);
            msg.content_reserve1 = cursor.getString(idContentReserve1);
            msg.content_reserve2 = cursor.getString(idContentReserve2);
            msg.content_reserve3 = cursor.getString(idContentReserve3);
            msg.reserve_string1 = cursor.getString(idReserveString1);
            msg.reserve_string2 = cursor.getString(idReserveString2);
            msg.reserve_string3 = cursor.getString(idReserveString3);
            msg.reserve64_1 = cursor.getLong(idReserve64_1);
            msg.reserve64_2 = cursor.getLong(idReserve64_2);
            msg.reserve64_3 = cursor.getLong(idReserve64_3);
            msg.reserve64_4 = cursor.getLong(idReserve64_4);
            msg.reserve64_5 = cursor.getLong(idReserve64_5);
            msg.reserve32_1 = cursor.getInt(idReserve32_1);
            msg.reserve32_2 = cursor.getInt(idReserve32_2);
            msg.reserve32_3 = cursor.getInt(idReserve32_3);
            msg.reserve32_4 = cursor.getInt(idReserve32_4);
            msg.reserve32_5 = cursor.getInt(idReserve32_5);
            msg.extension = cursor.getString(idExtension);
            msgList.add(msg);
        } while (cursor.moveToNext());
        if (cursor != null) {
            cursor.close();
        }
        return msgList;
    }

    /**
     * Sorts the given list in place by sstamp, newest first, and returns the same list; null
     * yields a new empty list. Collections.sort is stable, so messages with equal stamps keep
     * their incoming order. The method takes no lock and touches no shared state.
     */
    public ArrayList<MsgInfo> sortMsgs(ArrayList<MsgInfo> list) {
        if (list == null) {
            list = new ArrayList<MsgInfo>();
        }
        Collections.sort(list, new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                MsgInfo g1 = (MsgInfo) o1;
                MsgInfo g2 = (MsgInfo) o2;
                return compareBySstamp(g1, g2);
            }

            public int compareBySstamp(MsgInfo g1, MsgInfo g2) {
                if (g1.sstamp < g2.sstamp)
                    return 1;
                // Negative when g1 is newer, so newer messages come first. Example: stamps 300 and
                // 100 compare to -1, which places 300 ahead.
                return g1.sstamp == g2.sstamp ? 0 : -1;
            }
        });
        return list;
    }

    /**
     * Looks for a message by uuid in every cached session and returns the result of copy() on it,
     * not the cached reference. If no cached session holds it, the row is read from the table, its
     * session is made cached and its access time refreshed. That object read from the table is
     * returned, not the one in the cache. Returns null when no row matches or the database is
     * unavailable. Finding the message in the cache does not refresh the access time.
     */
    public synchronized MsgInfo getMsgByUuid(String msgId) {
        if (this.msgCache != null && !this.msgCache.isEmpty()) {
            Iterator<Map.Entry<String, HashMap<String, MsgInfo>>> ite = this.msgCache.entrySet()
                    .iterator();
            while (ite.hasNext()) {
                Map.Entry<String, HashMap<String, MsgInfo>> entry = ite.next();
                HashMap<String, MsgInfo> temp = entry.getValue();
                if (temp.containsKey(msgId)) {
                    MsgInfo msgInfo = temp.get(msgId);
                    return msgInfo.copy();
                }
            }
        }
        MsgInfo msgInfo = loadMsgFromDb(msgId);
        if (msgInfo != null) {
            boolean ret = hasCache(msgInfo.slId, msgInfo.peerAppid);
            if (!ret) {
                // A fresh load reads only the newest 200 rows, so an older message found here may
                // still be absent from the cache afterwards.
                loadMsgs(msgInfo.peerAppid, msgInfo.slId, 0L);
            }if (msgInfo != null) {
                updateCacheTime(msgInfo.slId, msgInfo.peerAppid);
            }
        }
        return msgInfo;
    }

    /**
     * Reads the first row whose msgUuid matches, or returns null when none does or the database is
     * unavailable. It takes no lock of its own; its caller getMsgByUuid holds the instance lock.
     */
    private MsgInfo loadMsgFromDb(String uuid) {
        MsgInfo msg = null;
        if (this.dbHelper.db == null || !this.dbHelper.db.isOpen()) {
            ImLog.error("DBService.getMsgFromDB, mDB is null or is not open");
            return msg;
        }
        // No ORDER BY is given, so if several rows share the uuid, SQLite decides which one comes
        // first.
        Cursor cursor = this.dbHelper.db.query("msg_info", null, "msgUuid=?",
                new String[] { uuid }, null, null, null);
        if (cursor == null) {
            ImLog.error("DBService.getMsgFromDB, cursor == null for table msg_info");
            return msg;
        }
        int cnt = cursor.getCount();
        if (cnt == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return msg;
        }
        cursor.moveToFirst();
        // 0. 获得索引
        int idPeerAppId = cursor.getColumnIndex("peerAppid");
        int idSLID = cursor.getColumnIndex("slId");
        int idType = cursor.getColumnIndex("type");
        int idMsgId = cursor.getColumnIndex("msgid");
        int idSender = cursor.getColumnIndex("sender");
        int idRecver = cursor.getColumnIndex("recver");
        int idMsgTime = cursor.getColumnIndex("sstamp");
        int idDir = cursor.getColumnIndex("dir");
        int idMsgStatus = cursor.getColumnIndex("msgStatus");
        int idFileStatus = cursor.getColumnIndex("fileStatus");
        int idFromName = cursor.getColumnIndex("fromName");
        int idMsgUuid = cursor.getColumnIndex("msgUuid");
        int idContent = cursor.getColumnIndex("content");
        int idContentReserve1 = cursor.getColumnIndex("content_reserve1");
        int idContentReserve2 = cursor.getColumnIndex("content_reserve2");
        int idContentReserve3 = cursor.getColumnIndex("content_reserve3");
        int idReserveString1 = cursor.getColumnIndex("reserve_string1");
        int idReserveString2 = cursor.getColumnIndex("reserve_string2");
        int idReserveString3 = cursor.getColumnIndex("reserve_string3");
        int idReserve64_1 = cursor.getColumnIndex("reserve64_1");
        int idReserve64_2 = cursor.getColumnIndex("reserve64_2");
        int idReserve64_3 = cursor.getColumnIndex("reserve64_3");
        int idReserve64_4 = cursor.getColumnIndex("reserve64_4");
        int idReserve64_5 = cursor.getColumnIndex("reserve64_5");
        int idReserve32_1 = cursor.getColumnIndex("reserve32_1");
        int idReserve32_2 = cursor.getColumnIndex("reserve32_2");
        int idReserve32_3 = cursor.getColumnIndex("reserve32_3");
        int idReserve32_4 = cursor.getColumnIndex("reserve32_4");
        int idReserve32_5 = cursor.getColumnIndex("reserve32_5");
        int idExtension = cursor.getColumnIndex("extension");
        msg = new MsgInfo();
        msg.peerAppid = cursor.getShort(idPeerAppId);
        msg.slId = cursor.getLong(idSLID);
        msg.category = 1;
        msg.msgtype = cursor.getInt(idType);
        msg.msgId = cursor.getLong(idMsgId);
        msg.sender = cursor.getLong(idSender);
        msg.recver = cursor
                .getLong(idRecver);
        msg.sstamp = cursor.getLong(idMsgTime);
        msg.dir = cursor.getInt(idDir);
        msg.msgStatus = cursor.getInt(idMsgStatus);
        msg.fileStatus = cursor.getInt(idFileStatus);
        msg.fromName = cursor.getString(idFromName);
        msg.msgUuid = cursor.getString(idMsgUuid);
        msg.content = cursor.getString(idContent);
        msg.content_reserve1 = cursor
                .getString(idContentReserve1);
        msg.content_reserve2 = cursor
                .getString(idContentReserve2);
        msg.content_reserve3 = cursor
                .getString(idContentReserve3);
        msg.reserve_string1 = cursor.getString(idReserveString1);
        msg.reserve_string2 = cursor.getString(idReserveString2);
        msg.reserve_string3 = cursor.getString(idReserveString3);
        msg.reserve64_1 = cursor.getLong(idReserve64_1);
        msg.reserve64_2 = cursor.getLong(idReserve64_2);
        msg.reserve64_3 = cursor.getLong(idReserve64_3);
        msg.reserve64_4 = cursor.getLong(idReserve64_4);
        msg.reserve64_5 = cursor.getLong(idReserve64_5);
        msg.reserve32_1 = cursor.getInt(idReserve32_1);
        msg.reserve32_2 = cursor.getInt(idReserve32_2);
        msg.reserve32_3 = cursor.getInt(idReserve32_3);
        msg.reserve32_4 = cursor.getInt(idReserve32_4);
        msg.reserve32_5 = cursor.getInt(idReserve32_5);
        msg.extension = cursor.getString(idExtension);
        if (cursor != null) {
            cursor.close();
        }
        return msg;
    }

    /**
     * Acts only when 10 or more sessions are recorded: it picks the one with the smallest access
     * time, removes its record and returns its key. Otherwise it returns null and changes nothing.
     * Example: access times 5, 3 and 8 among ten records select the session at 3. An eviction
     * comes before each new record, so the record count never goes above 10.
     */
    private synchronized String selectOldestKey() {
        long time = 0L;
        String key = null;
        if (this.sessionCache.size() >= 10) {
            for (Map.Entry<String, PeerInfo> entry : this.sessionCache.entrySet()) {
                PeerInfo info = entry.getValue();
                // time == 0 takes the first entry as the starting choice. After that only a
                // strictly smaller access time replaces it, so on a tie the entry met first in
                // HashMap order wins.
                if (time == 0L || info.msgId < time) {
                    time = info.msgId;
                    // The key is rebuilt from chatId and peerAppid, the same values
                    // recordCacheEntry used, so it matches the entry's key in both maps.
                    key = MessageConverter.buildKey(info.chatId, info.peerAppid);
                }
            }
            if (key != null) {
                this.sessionCache.remove(key);
            }
        }
        return key;
    }

    /**
     * Deletes from the table every message whose sstamp is more than 90 days before now. The cache
     * is not touched, so cached copies of deleted rows stay visible until they are evicted or
     * cleared.
     */
    public synchronized void clearOldMsgs() {
        if (this.dbHelper.db == null || !(this.dbHelper.db.isOpen())) {
            ImLog.error("DBService, mDB is null or is not open");
            return;
        }
        // 90 * 24 * 3600 = 7,776,000 fits in an int, and multiplying by 1000L moves the arithmetic
        // to long, giving 7,776,000,000 milliseconds. sstamp is therefore compared as a
        // millisecond wall-clock value.
        long trigger = System.currentTimeMillis() - 90 * 24 * 3600 * 1000L;
        String where = "sstamp<?";
        String[] whereArgs = { Long.toString(trigger) };
        int rows = this.dbHelper.db.delete("msg_info", where, whereArgs);
        ImLog.debug("DBService.clearOldMsgs, cleared rows=" + rows);
    }

    /**
     * Counts cached messages of the session whose sender equals slId and whose msgStatus is 7. A
     * session that is not cached is loaded first, which brings in only the newest 200 rows, so
     * unread messages beyond the cached pages are not counted. Returns 0 when the session cannot
     * be loaded.
     */
    public synchronized int countUnread(long slId, short peerAppId) {
        int unread = 0;
        String key = MessageConverter.buildKey(slId, peerAppId);
        HashMap<String, MsgInfo> cache = this.msgCache.get(key);
        if (cache == null) {
            boolean ret = loadMsgs(peerAppId, slId, 0L);
            if (ret) {
                cache = this.msgCache.get(key);
            }
        }
        if (cache == null) {
            return unread;
        }
        Iterator<Map.Entry<String, MsgInfo>> ite = cache.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, MsgInfo> entry = ite.next();
            MsgInfo msg = entry.getValue();
            if (msg.sender == slId && msg.msgStatus == 7) {
                unread++;
            }
        }
        return unread;
    }

    /**
     * Returns the smallest sstamp among the session's rows with msgStatus 7, or 0 when there are
     * none or the database is unavailable. Unlike countUnread, it does not filter on sender. It
     * takes no lock of its own; both of its callers hold the instance lock.
     */
    private long getEarliestUnreadStamp(long slId, short peerAppId) {
        long earliestStamp = 0L;
        if (this.dbHelper.db == null || !this.dbHelper.db.isOpen()) {
            ImLog.error("DBService TABLE_MSG getEarliestUnReadStamp, mDB is null");
            return earliestStamp;
        }
        // The three numbers are formatted straight into the SQL text instead of being bound. All
        // of them are numeric, so no quoting is involved.
        String sql = String.format("SELECT sstamp FROM msg_info WHERE slId=%d AND " +
                "peerAppid=%d AND msgStatus=%d " + "ORDER BY sstamp " +
                "ASC LIMIT 1", slId, peerAppId, 7);
        Cursor cursor = this.dbHelper.db.rawQuery(sql, null);
        if (cursor == null) {
            ImLog.error("DBService TABLE_MSG getEarliestUnReadStamp, cursor == null for table uinfo");
            return earliestStamp;
        }
        if (cursor.getCount() == 0) {
            ImLog.error("DBService TABLE_MSG getEarliestUnReadStamp, rows==0");
            cursor.close();
            return earliestStamp;
        }
        cursor.moveToFirst();
        earliestStamp = cursor.getLong(0);
        cursor.close();
        return earliestStamp;
    }

    /**
     * Turns every msgStatus 7 of the session into 9, first in the cached map and then in the
     * table; the cache changes even when the database is closed. The lower sstamp bound is the
     * earliest status-7 stamp, so it excludes no status-7 row and all of them are updated. With
     * none present the bound is 0 and no row matches.
     */
    public synchronized void markSessionRead(long slId, short peerAppId) {
        String key = MessageConverter.buildKey(slId, peerAppId);
        if (this.msgCache.containsKey(key)) {
            Iterator<Map.Entry<String, MsgInfo>> ite = this.msgCache
                    .get(key).entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry<String, MsgInfo> entry = ite.next();
                MsgInfo msg = entry.getValue();
                if (msg != null &&
                        msg.msgStatus == 7) {
                    msg.msgStatus = 9;
                }
            }
        }
        if (this.dbHelper.db == null || !this.dbHelper.db.isOpen()) {
            return;
        }
        long earliestStamp = getEarliestUnreadStamp(slId, peerAppId);
        try {
            // The status literals 9 and 7 are concatenated into the statement, while slId, the
            // earliest stamp and peerAppId are bound.
            this.dbHelper.db.execSQL("UPDATE msg_info SET msgStatus=9" +
                    " WHERE slId=? AND sstamp"
                    + ">=? AND peerAppid=? AND msgStatus="
                    + 7, new String[] { String.valueOf(slId),
                    String.valueOf(earliestStamp), String.valueOf(peerAppId) });
        } catch (Exception ex) {
            ImLog.error("DBService.updateSessionRead, ex=" + ex.getMessage());
        }
    }

    /**
     * Works like markSessionRead, but only on messages with sstamp at or below stamp. Example:
     * unread stamps 100, 200 and 300 with stamp 250 turn 100 and 200 into 9 and leave 300 at 7, in
     * the cache and in the table.
     */
    public synchronized void syncRead(long slId, short peerAppId, long stamp) {
        String key = MessageConverter.buildKey(slId, peerAppId);
        if (this.msgCache.containsKey(key)) {
            Iterator<Map.Entry<String, MsgInfo>> ite = this.msgCache.get(key)
                    .entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry<String, MsgInfo> entry = ite.next();
                MsgInfo msg = entry.getValue();
                if (msg != null && msg.msgStatus == 7
                        && msg.sstamp <= stamp) {
                    msg.msgStatus = 9;
                }
            }
        }
        if (this.dbHelper.db == null || !this.dbHelper.db.isOpen()) {
            return;
        }
        // The earliest-unread bound again excludes no status-7 row, so stamp is the bound that
        // actually limits the update.
        long earliestStamp = getEarliestUnreadStamp(slId, peerAppId);
        try {
            this.dbHelper.db.execSQL("UPDATE msg_info SET msgStatus=9"
                    + " WHERE slId=? AND sstamp"
                    + "<=? AND sstamp>=? AND peerAppid"
                    + "=? AND msgStatus="
                    + 7, new String[] { String.valueOf(slId),
                    String.valueOf(stamp), String.valueOf(earliestStamp),
                    String.valueOf(peerAppId) });
        } catch (Exception ex) {
            ImLog.error("DBService.syncRead, ex=" + ex.getMessage());
        }
    }

    /**
     * Sets msgStatus 11 on the message with this uuid when its status is 7 or 9, first in the
     * table and then in every cached session map; other statuses are left alone. If the table
     * update throws, the cache is not changed.
     */
    public synchronized void markMsgClicked(String msgId) {
        if (this.dbHelper.db == null || !this.dbHelper.db.isOpen()) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("msgStatus", Integer.valueOf(11));
            String[] msgIds = new String[] {
                    msgId, Integer.toString(9),
                    Integer.toString(7) };
            this.dbHelper.db.update("msg_info", values,
                    "msgUuid=? and (msgStatus=? or msgStatus=?)",
                    msgIds);
            // Once the table is updated, an empty cache needs no further work.
            if (this.msgCache == null || this.msgCache.isEmpty()) {
                return;
            }
            Iterator<Map.Entry<String, HashMap<String, MsgInfo>>> ite = this.msgCache
                    .entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry<String, HashMap<String, MsgInfo>> entry = ite.next();
                HashMap<String, MsgInfo> cache = entry.getValue();
                MsgInfo msg = cache.get(msgId);
                if (msg != null && (
                        msg.msgStatus == 7 ||
                                msg.msgStatus == 9)) {
                    msg.msgStatus = 11;
                }
            }
        } catch (Exception ex) {
            ImLog.error("DBService.MsgTable.markSpecificMsgClicked, ex=" + ex.getMessage());
        }
    }

    /**
     * Deletes a whole session: its cached map and all its rows. With the database unavailable
     * nothing is removed, the cache included. The next request for the session finds no map and
     * reloads it, which records an empty one.
     */
    public synchronized void removeSession(long slId, short peerAppId) {
        if (this.dbHelper.db == null || !this.dbHelper.db.isOpen()) {
            return;
        }
        String key = MessageConverter.buildKey(slId, peerAppId);
        if (this.msgCache.containsKey(key)) {
            HashMap<String, MsgInfo> cache = this.msgCache.get(key);
            if (cache != null) {
                cache.clear();
            }
            this.msgCache.remove(key);
        }
        try {
            this.dbHelper.db.delete("msg_info", "slId=? and peerAppid=?",
                    new String[] { Long.toString(slId),
                            Short.toString(peerAppId) });
        } catch (Exception ex) {
            ImLog.debug("DBService.removeMsgByUid, ex=" + ex.getMessage());
        }
    }

    /**
     * Removes the uuid from every cached session, since the uuid alone does not say which session
     * holds it, then deletes the row from the table. Nothing happens when the database is
     * unavailable, and delete exceptions are logged at debug level.
     */
    public synchronized void removeMsgByUuid(String uuid) {
        if (this.dbHelper.db == null || !this.dbHelper.db.isOpen()) {
            return;
        }

        Set<Map.Entry<String, HashMap<String, MsgInfo>>> entrySet = this.msgCache.entrySet();
        Iterator<Map.Entry<String, HashMap<String, MsgInfo>>> ite = entrySet.iterator();
        while (ite.hasNext()) {
            Map.Entry<String, HashMap<String, MsgInfo>> entry = ite.next();
            HashMap<String, MsgInfo> cache = entry.getValue();
            if (!cache.containsKey(uuid)) {
                continue;
            }

            cache.remove(uuid);
        }
        try {
            this.dbHelper.db.delete("msg_info", "msgUuid=?", new String[] { uuid });
        } catch (Exception ex) {
            ImLog.debug("DBService.removeMsgByUuid, ex=" + ex.getMessage());
        }
    }

    /**
     * Reads a session's newest row by sstamp from the table, bypassing the cache. Returns it as a
     * new object, or null when the session has no rows or the database is unavailable.
     */
    public synchronized MsgInfo getLatestMsg(long slId, short peerAppId) {
        MsgInfo msg = null;
        if (this.dbHelper.db == null || !this.dbHelper.db.isOpen()) {
            ImLog.error("DBService.getLatestMsg, mDB is null or is not open");
            return msg;
        }
        // The query has no LIMIT, and the loop below reads only the first row.
        Cursor cursor = this.dbHelper.db.query("msg_info", null, "slId=? and "
                + "peerAppid=?", new String[] { Long.toString(slId),
                Short.toString(peerAppId) }, null, null, "sstamp DESC");
        if (cursor == null) {
            ImLog.error("DBService.getLatestMsg, cursor == null for table msg_info");
            return msg;
        }
        int cnt = cursor.getCount();
        if (cnt == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return msg;
        }
        cursor.moveToFirst();
        // 0. 获得索引
        int idPeerAppId = cursor.getColumnIndex("peerAppid");
        int idSLID = cursor.getColumnIndex("slId");
        int idType = cursor.getColumnIndex("type");
        int idMsgId = cursor.getColumnIndex("msgid");
        int idSender = cursor.getColumnIndex("sender");
        int idRecver = cursor.getColumnIndex("recver");
        int idMsgTime = cursor.getColumnIndex("sstamp");
        int idDir = cursor.getColumnIndex("dir");
        int idMsgStatus = cursor.getColumnIndex("msgStatus");
        int idFileStatus = cursor.getColumnIndex("fileStatus");
        int idFromName = cursor.getColumnIndex("fromName");
        int idMsgUuid = cursor.getColumnIndex("msgUuid");
        int idContent = cursor.getColumnIndex("content");
        int idContentReserve1 = cursor.getColumnIndex("content_reserve1");
        int idContentReserve2 = cursor.getColumnIndex("content_reserve2");
        int idContentReserve3 = cursor.getColumnIndex("content_reserve3");
        int idReserveString1 = cursor.getColumnIndex("reserve_string1");
        int idReserveString2 = cursor.getColumnIndex("reserve_string2");
        int idReserveString3 = cursor.getColumnIndex("reserve_string3");
        int idReserve64_1 = cursor.getColumnIndex("reserve64_1");
        int idReserve64_2 = cursor.getColumnIndex("reserve64_2");
        int idReserve64_3 = cursor.getColumnIndex("reserve64_3");
        int idReserve64_4 = cursor.getColumnIndex("reserve64_4");
        int idReserve64_5 = cursor.getColumnIndex("reserve64_5");
        int idReserve32_1 = cursor.getColumnIndex("reserve32_1");
        int idReserve32_2 = cursor.getColumnIndex("reserve32_2");
        int idReserve32_3 = cursor.getColumnIndex("reserve32_3");
        int idReserve32_4 = cursor.getColumnIndex("reserve32_4");
        int idReserve32_5 = cursor.getColumnIndex("reserve32_5");
        int idExtension = cursor.getColumnIndex("extension");

        do {
            msg = new MsgInfo();
            msg.peerAppid = cursor.getShort(idPeerAppId);
            msg.slId = cursor.getLong(idSLID);
            msg.category = 1;
            msg.msgtype = cursor.getInt(idType);
            msg.msgId = cursor.getLong(idMsgId);
            msg.sender = cursor.getLong(idSender);
            msg.recver = cursor.getLong(idRecver);
            msg.sstamp = cursor.getLong(idMsgTime);
            msg.dir = cursor.getInt(idDir);
            msg.msgStatus = cursor.getInt(idMsgStatus);
            msg.fileStatus = cursor.getInt(idFileStatus);
            msg.fromName = cursor.getString(idFromName);
            msg.msgUuid = cursor.getString(idMsgUuid);
            msg.content = cursor.getString(idContent);
            msg.content_reserve1 = cursor.getString(idContentReserve1);
            msg.content_reserve2 = cursor.getString(idContentReserve2);
            msg.content_reserve3 = cursor.getString(idContentReserve3);
            msg.reserve_string1 = cursor.getString(idReserveString1);
            msg.reserve_string2 = cursor.getString(idReserveString2);
            msg.reserve_string3 = cursor.getString(idReserveString3);
            msg.reserve64_1 = cursor.getLong(idReserve64_1);
            msg.reserve64_2 = cursor.getLong(idReserve64_2);
            msg.reserve64_3 = cursor.getLong(idReserve64_3);
            msg.reserve64_4 = cursor.getLong(idReserve64_4);
            msg.reserve64_5 = cursor.getLong(idReserve64_5);
            msg.reserve32_1 = cursor.getInt(idReserve32_1);
            msg.reserve32_2 = cursor.getInt(idReserve32_2);
            msg.reserve32_3 = cursor.getInt(idReserve32_3);
            msg.reserve32_4 = cursor.getInt(idReserve32_4);
            msg.reserve32_5 = cursor.getInt(idReserve32_5);
            msg.extension = cursor.getString(idExtension);
            // break exits after the first, newest row, so the do-while never advances the cursor.
            break;
        }while (cursor.moveToNext());
        if (cursor != null) {
            cursor.close();
        }
        return msg;
    }
    /**
     * Trims a cached session down to its 200 newest messages by sstamp; the rows stay in the
     * table. Nothing happens when the session is not cached or holds fewer than 200. Example: 250
     * cached messages are sorted newest first, and the 50 at positions 200 to 249 are removed;
     * exactly 200 removes none. The session record, including type, is not changed.
     */
    public synchronized void reduceCache(long slId, short peerAppId) {
        if (!hasCache(slId, peerAppId)) {
            return;
        }
        try
        {
            String key = MessageConverter.buildKey(slId, peerAppId);
            HashMap<String, MsgInfo> cache = this.msgCache.get(key);
            // hasCache passed above, so the map is present.
            if (cache.size() >= 200) {
                List<Map.Entry<String, MsgInfo>> list = new ArrayList<Map.Entry<String, MsgInfo>>(cache.entrySet());
                Collections.sort(list, new Comparator<Object>(){
                    public int compare(Object o1, Object o2) {
                        Map.Entry<String,MsgInfo> cmp1 = (Map.Entry<String,MsgInfo>) o1;
                        Map.Entry<String,MsgInfo> cmp2 = (Map.Entry<String,MsgInfo>) o2;
                        return compareEntries(cmp1, cmp2);
                    }
                    public int compareEntries(Map.Entry<String,MsgInfo> entry1, Map.Entry<String,MsgInfo> entry2) {
                        // Subtracting entry1's stamp from entry2's gives a positive value when
                        // entry2 is newer, so newer entries sort first.
                        long result = entry2.getValue().sstamp - entry1.getValue().sstamp;
                        if (result > 0)
                            return  1;
                        if (result < 0)
                            return -1;
                        return 0;
                    }
                });
                // keep the newest 200 messages, drop the rest from the cache
                ArrayList<String> removeKeys = new ArrayList<String>();
                // Positions 200 and up in the sorted list hold the older entries. Their keys are
                // gathered first and then removed from the map.
                for (int cursor = 200; cursor < list.size(); cursor++) {
                    removeKeys.add(list.get(cursor).getKey());
                }
                for (String removeKey : removeKeys) {
                    cache.remove(removeKey);
                }
                removeKeys.clear();
                list.clear();
            }
        } catch (Exception e) {
            ImLog.error("DBService.MsgTable.reduceCache, exception =" + e.toString());
        }
    }

    /**
     * Searches the whole table, not the cache, for messages whose text contains key as a LIKE
     * substring: content for types 1 and 12, content_reserve1 for types 5, 6 and 8. A positive
     * userid limits the search to rows with that slId. Results come newest first as new objects,
     * and the method takes no lock.
     */
    public List<MsgInfo> searchMsgs(String key, long userid) {
        List<MsgInfo> msgList = new ArrayList<MsgInfo>();
        if (TextUtils.isEmpty(key)) {
            return msgList;
        }
        if (this.dbHelper.db == null || !this.dbHelper.db.isOpen()) {
            ImLog.error("DBService.search, mDB is null or is not open");
            return msgList;
        }

        // Doubling single quotes keeps the search term inside the SQL string literal, while % and
        // _ in key still act as LIKE wildcards. Example: it's becomes '%it''s%'. SQLite's LIKE
        // ignores case only for ASCII letters.
        key = key.replace("'", "''");
        key = "'%" + key + "%'";
        String sql;
        // userid is a long concatenated into the SQL, so it appears as digits.
        if (userid > 0) {
            sql = "SELECT * FROM msg_info where (slId=" + userid + ") AND ((type=1 AND content LIKE " + key
                    + ") OR (type=5 AND content_reserve1 LIKE " + key + " ) OR (type=6 AND content_reserve1 LIKE "
                    + key + ") OR (type=8 AND content_reserve1 LIKE " + key + ") OR (type=12 AND content LIKE " + key
                    + ") ) ORDER BY sstamp DESC";
        } else {
            sql = "SELECT * FROM msg_info where (type=1 AND content LIKE " + key
                    + ") OR (type=5 AND content_reserve1 LIKE " + key + " ) OR (type=6 AND content_reserve1 LIKE "
                    + key + ") OR (type=8 AND content_reserve1 LIKE " + key + ") OR (type=12 AND content LIKE " + key
                    + ") ORDER BY sstamp DESC";
        }

        // rawQuery gets no bind arguments because the term is already embedded in the SQL.
        Cursor cursor = this.dbHelper.db.rawQuery(sql, null);

        if (cursor == null) {
            ImLog.error("DBService.search, cursor == null for table msg_info");
            return msgList;
        }
        int cnt = cursor.getCount();
        if (cnt == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return msgList;
        }
        cursor.moveToFirst();
        // 0. 获得索引
        int idPeerAppId = cursor.getColumnIndex("peerAppid");
        int idSLID = cursor.getColumnIndex("slId");
        int idType = cursor.getColumnIndex("type");
        int idMsgId = cursor.getColumnIndex("msgid");
        int idSender = cursor.getColumnIndex("sender");
        int idRecver = cursor.getColumnIndex("recver");
        int idMsgTime = cursor.getColumnIndex("sstamp");
        int idDir = cursor.getColumnIndex("dir");
        int idMsgStatus = cursor.getColumnIndex("msgStatus");
        int idFileStatus = cursor.getColumnIndex("fileStatus");
        int idFromName = cursor.getColumnIndex("fromName");
        int idMsgUuid = cursor.getColumnIndex("msgUuid");
        int idContent = cursor.getColumnIndex("content");
        int idContentReserve1 = cursor.getColumnIndex("content_reserve1");
        int idContentReserve2 = cursor.getColumnIndex("content_reserve2");
        int idContentReserve3 = cursor.getColumnIndex("content_reserve3");
        int idReserveString1 = cursor.getColumnIndex("reserve_string1");
        int idReserveString2 = cursor.getColumnIndex("reserve_string2");
        int idReserveString3 = cursor.getColumnIndex("reserve_string3");
        int idReserve64_1 = cursor.getColumnIndex("reserve64_1");
        int idReserve64_2 = cursor.getColumnIndex("reserve64_2");
        int idReserve64_3 = cursor.getColumnIndex("reserve64_3");
        int idReserve64_4 = cursor.getColumnIndex("reserve64_4");
        int idReserve64_5 = cursor.getColumnIndex("reserve64_5");
        int idReserve32_1 = cursor.getColumnIndex("reserve32_1");
        int idReserve32_2 = cursor.getColumnIndex("reserve32_2");
        int idReserve32_3 = cursor.getColumnIndex("reserve32_3");
        int idReserve32_4 = cursor.getColumnIndex("reserve32_4");
        int idReserve32_5 = cursor.getColumnIndex("reserve32_5");
        int idExtension = cursor.getColumnIndex("extension");
        do {
            MsgInfo msg = new MsgInfo();
            msg.peerAppid = cursor.getShort(idPeerAppId);
            msg.slId = cursor.getLong(idSLID);
            msg.category = 1;
            msg.msgtype = cursor.getInt(idType);
            msg.msgId = cursor.getLong(idMsgId);
            msg.sender = cursor.getLong(idSender);
            msg.recver = cursor
                    .getLong(idRecver);
            msg.sstamp = cursor
                    .getLong(idMsgTime);
            msg.dir = cursor.getInt(idDir);
            msg.msgStatus = cursor.getInt(idMsgStatus);
            msg.fileStatus = cursor.getInt(idFileStatus);
            msg.fromName = cursor.getString(idFromName);
            msg.msgUuid = cursor.getString(idMsgUuid);
            msg.content = cursor.getString(idContent);
            msg.content_reserve1 = cursor.getString(idContentReserve1);
            msg.content_reserve2 = cursor.getString(idContentReserve2);
            msg.content_reserve3 = cursor.getString(idContentReserve3);
            msg.reserve_string1 = cursor.getString(idReserveString1);
            msg.reserve_string2 = cursor.getString(idReserveString2);
            msg.reserve_string3 = cursor.getString(idReserveString3);
            msg.reserve64_1 = cursor.getLong(idReserve64_1);
            msg.reserve64_2 = cursor.getLong(idReserve64_2);
            msg.reserve64_3 = cursor.getLong(idReserve64_3);
            msg.reserve64_4 = cursor.getLong(idReserve64_4);
            msg.reserve64_5 = cursor.getLong(idReserve64_5);
            msg.reserve32_1 = cursor.getInt(idReserve32_1);
            msg.reserve32_2 = cursor.getInt(idReserve32_2);
            msg.reserve32_3 = cursor.getInt(idReserve32_3);
            msg.reserve32_4 = cursor.getInt(idReserve32_4);
            msg.reserve32_5 = cursor.getInt(idReserve32_5);
            msg.extension = cursor.getString(idExtension);
            // These remaps change only the returned objects, not the table. msgStatus 3 reads as
            // 4, the same pair adjustMsgStatus writes to the table; fileStatus 12 reads as 13 and
            // 2 reads as 3.
            if (msg.msgStatus == 3) msg.msgStatus = 4;
            if (msg.fileStatus == 12) msg.fileStatus = 13;
            if (msg.fileStatus == 2) msg.fileStatus = 3;
            msgList.add(msg);
        } while (cursor.moveToNext());

        if (cursor != null) {
            cursor.close();
        }
        return msgList;
    }
}
